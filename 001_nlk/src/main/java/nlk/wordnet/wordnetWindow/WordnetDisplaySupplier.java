package nlk.wordnet.wordnetWindow;

import java.util.Vector;

import nlk.wordnet.comm.WNCommSupplier;

import us.quadenia.wordnet.client.WNClient;
import us.quadenia.wordnet.client.WNCommListener;
import us.quadenia.wordnet.common.ParsedWord;
import us.quadenia.wordnet.common.RelationType;
import us.quadenia.wordnet.common.Synset;

/**
 * This Class supplies WordnetDisplayObjects, instead of using directly the
 * WNClient.
 *
 */
public class WordnetDisplaySupplier {

  /**
   * All we need to construct a supplier is the listener for the communication layer
   */
  public WordnetDisplaySupplier(WNCommListener wnCommListener) {
    //Prepare for us the communication layer, and we will retrive the WNClient
    //that will be used
    WNCommSupplier commSupplier = WNCommSupplier.getInstance();
    // The listener is registered before init so it receives events from initialisation onward.
    commSupplier.registerCommListener(wnCommListener);
    commSupplier.init();
    // _wnClient is static, so every supplier shares the client from the most recent construction.
    _wnClient = commSupplier.getClient();

  }

  /**
   * Splits the text into its words.
   *
   * The text can contain one or more words separated by spaces.
   *
   * The result holds one WordnetDisplayObject per parsed word, pairing the
   * known word with the original word. Returns null if the text is null or
   * could not be parsed.
   */
  public WordnetDisplayObject[] getWords(String text) {
    WordnetDisplayObject[] result = null;
    if (text != null) {
      // The second argument is passed as false to getStringWordsInText.
      ParsedWord[] parsedWords = _wnClient.getStringWordsInText(text, false);
      if (parsedWords != null) {
        result = new WordnetDisplayObject[parsedWords.length];
        for (int i = 0; i < parsedWords.length; i++) {
          result[i] = new WordnetDisplayObject(parsedWords[i]._knownWord,
                                               parsedWords[i]._originalWord);
        }
      }
    }
    return result;
  }

  /**
   * Obtains the list of senses for the given object. A synset is returned
   * as its only sense; for a plain word the synsets are looked up, using the
   * encodedMap (if present) as context to sort them.
   *
   * In case of an error, a null collection will be returned.
   */
  public WordnetDisplayObject[] getSenseList(WordnetDisplayObject wndo, String encodedMap) {
    WordnetDisplayObject[] result = null;
    // A null wndo throws NullPointerException here rather than returning null.
    Object o = wndo.getWordnetObject();
    String lemma = wndo.getWord();
    if (o instanceof Synset) {
      result = new WordnetDisplayObject[1];
      result[0] = new WordnetDisplayObject(
          o,
          lemma,
          o.toString(),
          wndo.getOriginalText(),
          ((Synset) o).getType());
    } //now the plain lemma case ==> we must look for synsets
    else if (o instanceof String) {
      String stringWord = (String) o;
      // With a map, the synsets come sorted by that map's context; without one, in the client's
      // plain order.
      Synset[] ssList = (encodedMap != null) ?
          _wnClient.getSynsetsSortedByContext(encodedMap, stringWord) :
          _wnClient.getSynsets(stringWord);

      if (ssList != null) {
        result = new WordnetDisplayObject[ssList.length];
        for (int i = 0; i < ssList.length; i++) {
          result[i] =
              new WordnetDisplayObject(
                  ssList[i],
                  stringWord,
                  ssList[i].toString(),
                  wndo.getOriginalText(),
                  ssList[i].getType());
        }
      }
    } //here's the case where an INVALID sense appears

    return result;
  }

  /**
   *
   * Returns the list of related elements for the origindisplayobject. In case
   * of an error, a null collection will be returned.
   */
  public WordnetDisplayObject[] getRelatedWordList(WordnetDisplayObject wndoOrigin) {
    WordnetDisplayObject[] result = null;

    if (wndoOrigin != null) {
      Vector resultVector = new Vector();
      //first extract the words from the origin
      Synset ss = (Synset) wndoOrigin.getWordnetObject();
      String lemma = wndoOrigin.getWord();

      String[] synonyms = ss.getWords();
      //1.- Add the synonims to the resulting collection
      for (int i = 0; i < synonyms.length; i++) {
        //remember no synonyms for itself
        if (!synonyms[i].equals(lemma)) {
          WordnetDisplayObject wndo =
              new WordnetDisplayObject(
                  ss,
                  synonyms[i],
                  synonyms[i],
                  wndoOrigin.getOriginalText(),
                  RelationType.SYNONYM);
          resultVector.addElement(wndo);
        }
      }
      //2.- Finds all the relevant semantic relations
      RelationType[] semanticRelations = RelationType.getRelevantSemanticRelations();
      for (int i = 0; i < semanticRelations.length; i++) {
        RelationType rType = semanticRelations[i];
        //query for the relations of that class
        Synset[] ssRelatedList = _wnClient.getRelated(ss, rType);
        //first priority to error handling...
        if (ssRelatedList == null) {
          return null;
        }
        for (int j = 0; j < ssRelatedList.length; j++) {
          // Null entries inside a returned list are skipped, but the coordinated list below has no
          // such check.
          if (ssRelatedList[j] != null) {
            String[] wordList = ssRelatedList[j].getWords();
            for (int k = 0; k < wordList.length; k++) {
              WordnetDisplayObject wndo =
                  new WordnetDisplayObject(
                      ssRelatedList[j],
                      wordList[k],
                      wordList[k],
                      wndoOrigin.getOriginalText(),
                      rType);
              resultVector.addElement(wndo);
            }
          }
        }
      } //endFor the semantic relations
      //3.- Find all the related words

      //Query wordnet for the list of related words
      Synset[] ssCoordinatedList = _wnClient.getCoordinated(ss);
      if (ssCoordinatedList == null) {
        return null;
      }
      //process the list of coordinated synsets and add them to the vector
      for (int j = 0; j < ssCoordinatedList.length; j++) {
        String[] wordList = ssCoordinatedList[j].getWords();
        for (int k = 0; k < wordList.length; k++) {
          WordnetDisplayObject wndo =
              new WordnetDisplayObject(
                  ssCoordinatedList[j],
                  wordList[k],
                  wordList[k],
                  wndoOrigin.getOriginalText(),
                  "Related to");
          resultVector.addElement(wndo);
        }
      }
      //end handling all the related words
      result = (WordnetDisplayObject[]) resultVector.toArray(new WordnetDisplayObject[0]);

    } //endif(wndoOrigin !=null)

    return result;
  }


  /**
 * Helper method that converts a display object into a plain word
 * WordnetDisplayObject
 */
public WordnetDisplayObject getWNDisplayObjectForWord(WordnetDisplayObject wndo) {
    // Drops the synset and section, so the result is looked up again as a plain word by
    // getSenseList.
    return new WordnetDisplayObject(wndo.getWord(), wndo.getOriginalText());
  }

  private static WNClient _wnClient = null;

}
