package nlk.code.dme.dsm;

/**
    A subclass of SelectAction that is used to change data values for subjects in a dataset
    it derives from DataSetAction which is used to process columns of data.
    ExcludeAction excludes subjects from a dataset that have a data value that matches the value
    specified in the constructor

 */

public class ExcludeAction extends SelectAction
{

/**
     Returns a new ExcludeAction Object
     @param val The attribute column value that will be the filter to exclude this subject
     @param cols The columns to filter the values by.  null, means look at every column
 */
  public ExcludeAction( String val, int cols[] )
  {
    super(val,cols);
    _actionType = "Exclude";
  }

  public ExcludeAction( String val )
  {
    super(val);
    _actionType = "Exclude";
  }

  String evaluate(String token, int col)
  {
    // Inverts SelectAction: a token that does not match is returned, which keeps the row, and a
    // match returns null, which makes the data set manager drop the row.
    if ( super.evaluate(token,col) == null )
    {
      // The flag is set by earlier evaluate calls and never cleared, so once any comparison used
      // local names, every later kept token is cut after "#".
      if ( useLocalNames )
      {
        int idx = token.indexOf("#");
        if ( idx < 0 ) { return token; }
        return token.substring(idx+1);
      }
      else
      {
        return token;
      }
    }
    return null;
  }

}
