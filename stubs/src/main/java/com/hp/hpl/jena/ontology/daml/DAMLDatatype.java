// Stand-in for Jena's DAML+OIL API (com.hp.hpl.jena.ontology.daml), which Jena 2.5.5 no longer has. The importer only asks canAs(X.class), which is false for these.
package com.hp.hpl.jena.ontology.daml;

/** A DAML+OIL view with no members. */
public interface DAMLDatatype extends DAMLCommon {
}
