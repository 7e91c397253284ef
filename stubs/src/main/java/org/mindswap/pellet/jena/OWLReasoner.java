// Stand-in for Pellet 1's org.mindswap.pellet.jena.OWLReasoner (Pellet 1 is not on Maven Central): runs Jena's OWL Micro rule reasoner instead.
package org.mindswap.pellet.jena;

import com.hp.hpl.jena.rdf.model.InfModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.reasoner.ReasonerRegistry;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.hp.hpl.jena.vocabulary.XSD;

import java.util.HashSet;
import java.util.Set;

import org.mindswap.pellet.KnowledgeBase;

/** Answers class and instance questions about a loaded model. */
public class OWLReasoner {

	private Model _model;
	private InfModel _infModel;
	private KnowledgeBase _kb = new KnowledgeBase();

	public OWLReasoner() {
	}

	public void load(Model m) {
		_model = m;
		_infModel = ModelFactory.createInfModel(ReasonerRegistry.getOWLMicroReasoner(), m);
		_kb.setInfModel(_infModel);
	}

	public KnowledgeBase getKB() {
		return _kb;
	}

	/**
	 * The named classes of the ontology, with owl:Thing and owl:Nothing, as Resources of the loaded model. As
	 * Pellet does, a resource used as the type of an individual counts as a class even if it is not declared.
	 */
	public Set getClasses() {
		Set res = new HashSet();
		for (ResIterator i = _infModel.listSubjectsWithProperty(RDF.type, OWL.Class); i.hasNext();) {
			Resource r = i.nextResource();
			if (r.isURIResource() && !isVocabulary(r))
				res.add(_model.getResource(r.getURI()));
		}
		for (NodeIterator i = _infModel.listObjectsOfProperty(RDF.type); i.hasNext();) {
			RDFNode r = i.nextNode();
			if (r.isURIResource() && !isVocabulary((Resource)r))
				res.add(_model.getResource(((Resource)r).getURI()));
		}
		return res;
	}

	/** True for the RDF, RDFS, OWL and XSD terms the reasoner declares as classes itself. */
	private static boolean isVocabulary(Resource r) {
		if (r.equals(OWL.Thing) || r.equals(OWL.Nothing))
			return false;
		String ns = r.getNameSpace();
		return ns.equals(RDF.getURI()) || ns.equals(RDFS.getURI()) || ns.equals(OWL.getURI()) || ns.equals(XSD.getURI());
	}

	/** The instances of c, inferred, as resources of the loaded model (so their properties are the asserted ones). */
	public Set getInstances(Resource c) {
		Set res = new HashSet();
		for (ResIterator i = _infModel.listSubjectsWithProperty(RDF.type, c); i.hasNext();)
			res.add(i.nextResource().inModel(_model));
		return res;
	}
}
