// Stand-in for Pellet 1's org.mindswap.pellet.KnowledgeBase (Pellet 1 is not on Maven Central): the consistency answers come from the validity report of Jena's OWL Micro reasoner.
package org.mindswap.pellet;

import com.hp.hpl.jena.rdf.model.InfModel;
import com.hp.hpl.jena.reasoner.ValidityReport;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/** Consistency of the ontology loaded into an OWLReasoner. */
public class KnowledgeBase {

	private InfModel _infModel;
	private ValidityReport _report;

	/** Sets the inferred model to check; with none, the KB is consistent. */
	public void setInfModel(InfModel m) {
		_infModel = m;
		_report = null;
	}

	public boolean isConsistent() {
		return getExplanationSet().isEmpty();
	}

	/** Throws if the ontology is inconsistent. */
	public void ensureConsistency() {
		if (!isConsistent())
			throw new RuntimeException("Inconsistent ontology: " + getExplanation());
	}

	/** The reasons for the inconsistency, one a line; empty if consistent. */
	public String getExplanation() {
		StringBuffer sb = new StringBuffer();
		for (Iterator i = getExplanationSet().iterator(); i.hasNext();)
			sb.append(i.next()).append('\n');
		return sb.toString();
	}

	/** The reasons for the inconsistency, as Strings. */
	public Set getExplanationSet() {
		Set res = new LinkedHashSet();
		if (_infModel == null)
			return res;
		if (_report == null)
			_report = _infModel.validate();
		for (Iterator i = _report.getReports(); i.hasNext();) {
			ValidityReport.Report r = (ValidityReport.Report)i.next();
			if (r.isError())
				res.add(r.getType() + ": " + r.getDescription());
		}
		return res;
	}
}
