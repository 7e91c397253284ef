package nlk.code.dme.dsm;

/**
    An Abstract class that is used manipulate data values for subjects in a dataset

 */

public abstract class DataSetAction
{
  String _actionType;

  /**
   * Returns the replacement text for a token in column col, or null to leave the token unchanged
   * and not mark the row as kept.
   */
  abstract String evaluate(String token, int col);

}
