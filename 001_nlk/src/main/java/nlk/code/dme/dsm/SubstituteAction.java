package nlk.code.dme.dsm;

/**
    A subclass of SelectAction that is used to change data values for subjects in a dataset
    it derives from DataSetAction which is used to process columns of data.
    SubstituteAction will return the substitute value if the evaluated string matches <b><em>val</em></b>
    otherwise it returns null

 */

public class SubstituteAction extends SelectAction
{
  String _newVal;

/**
     Returns a new SubstituteAction Object
     @param val Value to match
     @param newVal Value to substitute in place of <em>val</em>
 */
  public SubstituteAction( String val, String newVal )
  {
    super(val);
    _newVal=newVal;
    _actionType = "Substitute";
  }

/**
     Returns a new SubstituteAction Object
     @param val Value to match
     @param newVal Value to substitute in place of <em>val</em>
     @param cols The columns to filter the values by
 */
  public SubstituteAction( String val, String newVal, int cols[])
  {
    super(val,cols);
    _newVal=newVal;
    _actionType = "Substitute";
  }

 /**
     gets the modified String
     @param token a String to be examined
     @param col the column to examine the core value
     @return a String the value <b><em>newVal</em></b> if the token matches <b><em>val</em></b>, otherwise <b>null</b>
 */
  String evaluate(String token,int col)
  {
    if ( super.evaluate(token,col) != null )
    {
      System.out.println("Substituting "+_newVal+" for "+_selectValue);
      // When local names were used, the replacement is also cut to the text after its "#", so
      // "ns#SuperSafi" is written as "SuperSafi".
      if ( useLocalNames )
      {
        int idx = _newVal.indexOf("#");
        if ( idx < 0 ) { return _newVal; }
        return _newVal.substring(idx+1);
      }
      else
      {
        return _newVal;
      }
    }
    return null;
  }

}
