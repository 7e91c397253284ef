package nlk.code.dme.dsm;

/**
    A class that is used to change data values for subjects in a dataset
    it derives from DataSetAction which is used to process columns of data.
    SelectAction will return the value it evaluates if the evaluated string matches <b><em>val</em></b>
    otherwise it returns null

 */

public class SelectAction extends DataSetAction
{
  String _selectValue;
  int _cols[];
  boolean useLocalNames = false;

  public SelectAction()
  {
    _actionType = "Select";
    _selectValue=null;
    _cols = null;
  }
/**
     Returns a new SelectAction Object
     @param val The string value that will be the match to include
     @param cols The columns to filter the values by.  null, means look at every column
 */
  public SelectAction( String val, int cols[] )
  {
    _selectValue = val;
    _cols        = cols;
  }

    public SelectAction( String val )
    {
      _selectValue = val;
      _cols        = null;
    }

/**
     gets the modified String
     @param  token  a String to be examined
     @param  col    the column to examine the core value
     @return the token if it matches <b><em>val</em></b>, null if it does not match the expected values
 */
  String evaluate(String token, int col)
  {
    boolean foundCol = false;
      if ( _cols != null )
      {
        for ( int i=0; i<_cols.length; i++ )
        {
          int col1 = _cols[i];
          if ( col == col1 )
          {
            foundCol=true;
            break;
          }
        }
      }
      else
      {
        foundCol = true;
      }
      if ( foundCol )
      {
        String testSelect = _selectValue;
        String testToken  = token;
        // Text after "#" is the local name; if only one side has a "#", only that side is cut
        // before comparing, e.g. "x#safi" matches "safi".
        int svIndex = _selectValue.indexOf("#");
        int tkIndex = token.indexOf("#");
        if ( svIndex >= 0 )
        {
          // useLocalNames is set on the shared instance and stays true for all later tokens.
          if ( tkIndex < 0 ) { useLocalNames=true; testSelect=_selectValue.substring(svIndex+1); }
        }
        else if ( tkIndex >= 0 )
        {
          useLocalNames=true;
          testToken = token.substring(tkIndex+1);
        }
        // A null _selectValue, as from the no-argument constructor, throws at the indexOf above
        // before this comparison is reached.
        if ( testSelect.equals(testToken) ) { return token; }
        else { return null; }
      }
      else
      {
        return null;
      }
  }

}
