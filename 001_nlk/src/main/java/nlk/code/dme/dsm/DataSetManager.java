/*
 * Copies a text data file to a sibling file with "Out" inserted before its extension, rewriting
 * the comma-separated rows that follow the header through the registered DataSetAction objects.
 * The constructor settles which file to read, addAcceptanceAction fills the action list, and
 * process reads and writes the data. For each cell every action is asked in the order added, and
 * the last non-null answer replaces the cell. A row is written only if at least one cell got an
 * answer and no ExcludeAction returned null for any cell.
 */
package nlk.code.dme.dsm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
    A class that performs manipulations on a dataset as it is being processed

 */

public class DataSetManager
{
  /**
   * Path that process opens; it becomes the file part of a URL when the given name is not an
   * existing file but that file part is.
   */
  private String _baseDataName;
  /**
   * DataSetAction instances in the order added; a later action's non-null answer overrides an
   * earlier one for the same cell.
   */
  Vector _acceptanceActions;

/**
     Constructor
 */
  public DataSetManager( String baseDataName )
  {
    _baseDataName = baseDataName;
    _acceptanceActions = new Vector();
    try
    {
      // if the base data url is an standard url then lets get its file and use that
      // as the basedataname
      File test = new File(baseDataName);
      // Only a name that is not an existing file is parsed as a URL; a name without a known
      // protocol throws MalformedURLException, which is printed, and the name is kept as given.
      if ( !test.exists() )
      {
        URL testURL = new URL(baseDataName);
        String urlFile = testURL.getFile();
        test = new File(urlFile);
        if ( test.exists() )
        {
          _baseDataName = urlFile;
        }
      }
    } catch ( MalformedURLException e ) { e.printStackTrace(); }
  }

/**
     Adds an action to be performed on the data set
     @param dsa  an action to be performed on the data set
 */
  public void addAcceptanceAction( DataSetAction dsa )
  {
    _acceptanceActions.add(dsa);
  }

  /**
   * Returns the URL of the written file, or null after printing an IOException.
   */
  public URL process() throws FileNotFoundException
  {
    BufferedReader br = new BufferedReader( new FileReader(_baseDataName) );
    try
    {
      // The name must contain a dot: "data/ali1.csv" gives "data/ali1Out.csv".
      int indx = _baseDataName.lastIndexOf(".");
      String outName = _baseDataName.substring(0,indx)+"Out"+_baseDataName.substring(indx);
      File outFile = new File(outName);
      BufferedWriter bw = new BufferedWriter( new FileWriter(outFile) );
      String line = br.readLine();
      bw.write(line+"\n");
      // Header lines up to and including "END_HEADER" are copied verbatim.
      while ( !line.equals("END_HEADER") )
      {
        line = br.readLine();
        bw.write(line+"\n");
      }
      // The one line after "END_HEADER" is also copied unchanged and never passed to the actions.
      line = br.readLine();
      bw.write(line+"\n");

      while ( null != (line = br.readLine()) )
      {
        String newLine = "";
        boolean keepLine = false;
        boolean excluded = false;

        // Splitting by indexOf keeps empty fields, so "a,,b" yields "a", "" and "b" at columns 0,
        // 1 and 2.
        int commaPos = line.indexOf(",");
        int col=0;
        while ( commaPos >= 0 )
        {
          String token = line.substring(0,commaPos);
          line = line.substring(commaPos+1);

          String newToken = null;
          // With the actions from main, a "safi" cell in column 0 gets "safi" from the
          // SelectAction and then "SuperSafi" from the SubstituteAction, and the last answer wins.
          for ( int i=0; i<_acceptanceActions.size(); i++ )
          {
            DataSetAction dataSetAction = (DataSetAction)_acceptanceActions.elementAt(i);
            String daTok = dataSetAction.evaluate(token,col);
            if ( daTok != null ) { newToken = daTok; }
            else if ( dataSetAction instanceof ExcludeAction ) { excluded = true; }
          }
          if ( !newLine.equals("") ) { newLine += ","; }
          if ( newToken != null )
          {
            newLine += newToken;
            keepLine=true;
          }
          else
          {
            newLine += token;
          }
          col++;
          commaPos = line.indexOf(",");
        }
        // the last column is evaluated in the same way
        String newToken = null;
        for ( int i=0; i<_acceptanceActions.size(); i++ )
        {
          DataSetAction dataSetAction = (DataSetAction)_acceptanceActions.elementAt(i);
          String daTok = dataSetAction.evaluate(line,col);
          if ( daTok != null ) { newToken = daTok; }
          else if ( dataSetAction instanceof ExcludeAction ) { excluded = true; }
        }
        // The last field is joined with a comma whenever at least one field came before it.
        if ( col > 0 ) { newLine += ","; }
        if ( newToken != null )
        {
          newLine += newToken;
          keepLine=true;
        }
        else
        {
          newLine += line;
        }
        // Rows where no action returned a value, or where an exclude action found its value, are
        // dropped from the output, so actions act as filters as well as substitutions.
        if ( keepLine && !excluded )
        {
          bw.write(newLine+"\n");
          // Each row that is kept is also echoed to standard output.
          System.out.println(newLine);
        }
      }

      br.close();
      bw.close();

      return outFile.toURL();
    }
    catch ( IOException e ) { e.printStackTrace(); }

    return null;
  }

  /**
   * Same steps as process, but the row is split with StringTokenizer.
   */
  public URL processold() throws FileNotFoundException
  {
    BufferedReader br = new BufferedReader( new FileReader(_baseDataName) );
    try
    {
      int indx = _baseDataName.lastIndexOf(".");
      String outName = _baseDataName.substring(0,indx)+"Out"+_baseDataName.substring(indx);
      File outFile = new File(outName);
      BufferedWriter bw = new BufferedWriter( new FileWriter(outFile) );
      String line = br.readLine();
      bw.write(line+"\n");
      while ( !line.equals("END_HEADER") )
      {
        line = br.readLine();
        bw.write(line+"\n");
      }
      line = br.readLine();
      bw.write(line+"\n");

      while ( null != (line = br.readLine()) )
      {
        String newLine = "";
        boolean keepLine = false;
        boolean excluded = false;

        // StringTokenizer skips empty fields, so after an empty cell the column numbers shift;
        // as in process, the last column is also evaluated here.
        StringTokenizer st = new StringTokenizer(line,",");

        int col=0;
        while ( st.hasMoreTokens() )
        {
          String token = st.nextToken();


          String newToken = null;
          for ( int i=0; i<_acceptanceActions.size(); i++ )
          {
            DataSetAction dataSetAction = (DataSetAction)_acceptanceActions.elementAt(i);
            String daTok = dataSetAction.evaluate(token,col);
            if ( daTok != null ) { newToken = daTok; }
            else if ( dataSetAction instanceof ExcludeAction ) { excluded = true; }
          }
          if ( !newLine.equals("") ) { newLine += ","; }
          if ( newToken != null )
          {
            newLine += newToken;
            keepLine=true;
          }
          else
          {
            newLine += token;
          }
          col++;
        }
        if ( keepLine && !excluded )
        {
          bw.write(newLine+"\n");
          System.out.println(newLine);
        }
      }

      return outFile.toURL();
    }
    catch ( IOException e ) { e.printStackTrace(); }

    return null;
  }



  /**
   * Keeps rows with a cell equal to "safi" in any column and writes "SuperSafi" in place of that
   * cell when it sits in column 0 or 1.
   */
  public static void main( String args[] )
  {
    DataSetManager dsm = new DataSetManager("c:\\cmap\\nlkExec\\ali1.csv");

    try
    {
      SelectAction sa1 = new SelectAction("safi",null);
      SubstituteAction sa2 = new SubstituteAction("safi","SuperSafi",new int[]{0,1});
      dsm.addAcceptanceAction(sa1);
      dsm.addAcceptanceAction(sa2);
      dsm.process();

    } catch ( FileNotFoundException e ) { e.printStackTrace(); }
  }
}
