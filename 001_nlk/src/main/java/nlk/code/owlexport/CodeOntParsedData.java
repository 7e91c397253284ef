/*
 * Accepts ontology header data and parsed cmap data through two methods with empty bodies, and
 * prints messages with a class prefix to standard output.
 */
package nlk.code.owlexport;

public class CodeOntParsedData {

  public void addOntHeaderData(Object headerData)
  {
    
  }

  public void addCmapParsedData(Object cmapParsedData)
  {
    
  }
  



  private static void  msg(String m)
  {
    msgnoh("CodeOntParsedData: " + m);
  }

  
  private static void  msgnoh(String m)
  {
    System.out.println(m);
  }

}
