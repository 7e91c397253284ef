package nlk.wordnet.wordnetWindow;

public class WordnetDisplayObject {

  /**
   * Maximum amount of characters presented by the toString method.
   */
  private final static int MAX_CHARACTERS_FOR_TO_STRING = 1000;

  /**
   * The REAL WordnetOBJECT related to this Display Object.
   * Most of the times will be a String or a SYNSET
   */
  private final Object _wordnetObject;

  /**
   * This is the word associated to the Wordnet OBject used, if any
   */
  private final String _word;

  /**
   * this represents ALL the possible information we can return to the user,
   * but SOME TIMES we have to return a smaller amount of information
   */
  private final String _toString_String;

  /**
   * This is the originalWord as send by the user
   */
  private final String _originalText;


  /**
   * In some Wordnet objects, such as SYNSETS, the section is a valuable information
   * for differentiating between sysnets that have the same word.
   */
  private final Object _objectSection;


  public WordnetDisplayObject(String word, String originalText) {
    _wordnetObject = word;
    _word = word;
    // A plain word is its own Wordnet object, and underscores show as spaces, e.g. "ice_cream"
    // displays as "ice cream"; a null word throws NullPointerException here.
    _toString_String = word.replace('_', ' ');
    _originalText = originalText;
    _objectSection = null;
  }


  public WordnetDisplayObject(Object wordnetObject,
                              String word,
                              String toString_String,
                              String originalText,
                              Object objectSection) {
    _wordnetObject = wordnetObject;
    _word = word;
    _toString_String = toString_String.replace('_', ' ');
    _originalText = originalText;
    _objectSection = objectSection;
  }


  public Object getWordnetObject() {
    return _wordnetObject;
  }

  public String getWord() {
    return _word;
  }

  public String getCompleteString() {
    return _toString_String;
  }

  @Override
  public String toString() {
    // A longer string is cut to 999 characters, one below the limit, because the end index is
    // exclusive and one is subtracted.
    return (_toString_String.length() <= MAX_CHARACTERS_FOR_TO_STRING) ?
        _toString_String :
        _toString_String.substring(0, MAX_CHARACTERS_FOR_TO_STRING-1);
  }

  public String getOriginalText() {
    return _originalText;
  }

  public Object getObjectSection() {
    return _objectSection;
  }

  @Override
  public boolean equals(Object o) {
    boolean result = false;
    if (o instanceof WordnetDisplayObject) {
      result = this.getWord().equals(((WordnetDisplayObject) o).getWord());
    }
    return result;
  }
}
