package nlk.code.lint;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.reasoner.ValidityReport;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Consistency checks and queries over an ontology, using Jena's OWL Micro rule reasoner (the
 * name is kept from when Pellet did this work).
 */
public class LintPellet {

	/** The ontology as read or loaded, without inferences. */
	public OntModel model;
	/** The ontology with the reasoner's inferences. */
	private OntModel _infModel;

	public LintPellet() {
	}

	public void loadModel(OntModel m) {
		model = m;
		// Must run before the query methods, which all use _infModel. The inference model is built
		// over m, so later changes to m show in its answers.
		_infModel = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM_MICRO_RULE_INF, m);
	}

	public OntModel getPelletModel() {
		return _infModel;
	}

	/** Runs the reasoner now rather than on the first question. */
	public void classifyModel() {
		// Without this, reasoning happens lazily, and the first question pays for it.
		_infModel.prepare();
	}

	/** Reads the ontology at uri and returns an HTML report of its consistency. */
	public String checkOntology(String uri) {
		// A plain model with no reasoner. The inferences come from loadModel, which replaces any
		// model loaded before.
		OntModel m = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
		m.read(uri);
		loadModel(m);
		ValidityReport vr = _infModel.validate();
		StringBuffer sb = new StringBuffer("<html><body>");
		sb.append(vr.isValid() ? "<b>The ontology is consistent.</b>" : "<b>The ontology is not consistent.</b>");
		Iterator i = vr.getReports();
		// The list is added only when there is at least one report.
		if (i.hasNext()) {
			sb.append("<ul>");
			while (i.hasNext()) {
				ValidityReport.Report r = (ValidityReport.Report)i.next();
				sb.append("<li>").append(r.isError() ? "Error" : "Warning");
				sb.append(" (").append(escape(r.getType())).append("): ");
				// Escaped before the line breaks become <br>, so those tags stay unescaped.
				sb.append(escape(r.getDescription()).replace("\n", "<br>")).append("</li>");
			}
			sb.append("</ul>");
		}
		sb.append("</body></html>");
		return sb.toString();
	}

	/** Runs a SPARQL SELECT on the inferred model; the bindings as an HTML table, or null on failure. */
	public String performQuery(String sparql) {
		try {
			Query q = QueryFactory.create(sparql);
			QueryExecution qe = QueryExecutionFactory.create(q, _infModel);
			try {
				// Only SELECT works here; any other query throws, and null is returned.
				ResultSet rs = qe.execSelect();
				List vars = rs.getResultVars();
				StringBuffer sb = new StringBuffer("<html><body><table border=\"1\"><tr>");
				for (int v = 0; v < vars.size(); v++)
					sb.append("<th>").append(escape((String)vars.get(v))).append("</th>");
				sb.append("</tr>");
				while (rs.hasNext()) {
					QuerySolution qs = rs.nextSolution();
					sb.append("<tr>");
					for (int v = 0; v < vars.size(); v++) {
						RDFNode n = qs.get((String)vars.get(v));
						// An unbound variable gives an empty cell.
						sb.append("<td>").append(n == null ? "" : escape(n.toString())).append("</td>");
					}
					sb.append("</tr>");
				}
				sb.append("</table></body></html>");
				return sb.toString();
			} finally {
				// Closed even when building the table throws.
				qe.close();
			}
		} catch (Exception xcp) {
			xcp.printStackTrace();
			return null;
		}
	}

	/** The named direct superclasses of c, inferred. */
	public Set getSuperClasses(OntClass c) {
		Set res = new HashSet();
		// Views c in the inferred model, so the answers include inferences whichever model c came
		// from.
		OntClass ic = (OntClass)c.inModel(_infModel).as(OntClass.class);
		for (Iterator i = ic.listSuperClasses(true); i.hasNext();) {
			OntClass sc = (OntClass)i.next();
			// Anonymous classes, such as restrictions, are left out.
			if (!sc.isAnon())
				res.add(sc);
		}
		return res;
	}

	/** The named direct subclasses of c, inferred, without owl:Nothing. */
	public Set getSubClasses(OntClass c) {
		Set res = new HashSet();
		OntClass ic = (OntClass)c.inModel(_infModel).as(OntClass.class);
		for (Iterator i = ic.listSubClasses(true); i.hasNext();) {
			OntClass sc = (OntClass)i.next();
			// owl:Nothing is a subclass of every class, so it is dropped.
			if (!sc.isAnon() && !sc.equals(OWL.Nothing))
				res.add(sc);
		}
		return res;
	}

	/** The individuals of c, inferred. */
	public Set getInstances(OntClass c) {
		Set res = new HashSet();
		OntClass ic = (OntClass)c.inModel(_infModel).as(OntClass.class);
		for (Iterator i = ic.listInstances(); i.hasNext();)
			res.add(i.next());
		return res;
	}

	/** The properties whose domain is c. */
	public Set getProperties(OntClass c) {
		return propertiesWith(RDFS.domain, c);
	}

	/** The properties whose range is c. */
	public Set getRangeProperties(OntClass c) {
		return propertiesWith(RDFS.range, c);
	}

	/** The properties whose domain is the class with this URI. */
	public Set getProperties(String uri) {
		// A URI missing from the model still gives a resource, and then an empty set.
		return propertiesWith(RDFS.domain, _infModel.getResource(uri));
	}

	private Set propertiesWith(Property p, Resource c) {
		Set res = new HashSet();
		// Blank-node subjects are skipped, and only URI properties are returned.
		for (ResIterator i = _infModel.listSubjectsWithProperty(p, c); i.hasNext();) {
			Resource r = i.nextResource();
			if (r.isURIResource())
				res.add(_infModel.getProperty(r.getURI()));
		}
		return res;
	}

	private static String escape(String s) {
		if (s == null)
			return "";
		// & goes first, so the & of the entities added after it is not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
