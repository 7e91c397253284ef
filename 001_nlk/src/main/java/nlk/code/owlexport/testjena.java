/*
 * Runs a standalone Jena export check. main builds an in-memory OWL model, registers the
 * well-known namespace prefixes on it and runs testCase, then writes the model to standard output.
 * Each stage catches Exception and Error separately, so a failing test case still lets the model
 * be written and reported.
 */
package nlk.code.owlexport;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import nlk.code.owlimport.RDFTransformedGraphWrapper;

public class testjena {

    final static String THISONTNS = "this:";
    

	public static void main(String[] args) {
		
        OntModel m = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM,null);

        addNameSpaces(m);
        
        try {
          testCase(m);
          msg("Test case call successfull!");
        } catch (Exception xcp) {
          msg("Exception calling the test case:");
          xcp.printStackTrace();
        } catch (Error err) {
          msg("Error calling the test case:");
          err.printStackTrace();
        }

		try {
        	m.write(System.out);
        	msgnoh("\n\n");
        	msg("======================");
        	msg(" Export successful!!! ");
        	msg("======================");
        	msgnoh("");
	    } catch (Exception xcp) {
	    	msg("Exception exporting:");
		    xcp.printStackTrace();
	    } catch (Error err) {
	    	msg("Error exporting:");
		    err.printStackTrace();
        }

	}

	/**
	 * The body is empty, so main writes a model holding only the registered prefixes.
	 */
	protected static void testCase(OntModel m) {
			
	}
	
    public static OntModel addNameSpaces(OntModel m) {

		// Registers the prefixes on the given model itself and returns that same model, so the
		// call can be chained.
		RDFTransformedGraphWrapper.doAddWellKnownNSPrefixes(m);
		
		return(m);
    }

	private static void msg(String x) {
		msgnoh("testje: " + x);
	}
	
	private static void msgnoh(String x) {
		System.out.println(x);
	}

}
