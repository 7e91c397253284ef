/*
 * Shared string constants linking ontology vocabularies to concept-map labels: namespace URIs and
 * their prefixes, keys for node and class kinds, the English phrases used as linking-phrase labels
 * for OWL relations and restrictions, literal datatype names and Jena serialization format names.
 * Arrays group related phrases so callers can iterate over them or test membership. Several URIs
 * come from Jena's ProfileRegistry and RDF vocabulary, so their values follow that library.
 */
package nlk.code;

import com.hp.hpl.jena.ontology.ProfileRegistry;
import com.hp.hpl.jena.vocabulary.RDF;

/**
 * Global string constants for ontology and concept map handling.
 */
public interface Constants {
    /** reserved URI namespace for local resources */
    public final static String BASE_LOCAL_URI = "http://localhost/";
    /**
     * Media type names for concept-map and project-folder resources, kept as bare strings with no
     * top-level type.
     */
    public final static String CMAP_MTYPE="x-cmap";
    public final static String FOLDER_MTYPE="x-nlk-project";

    /**
     * The DAML+OIL namespace is a literal, while the OWL, OWL DL, OWL Lite and RDFS URIs below
     * come from Jena's ProfileRegistry and RDF_URI from Jena's RDF vocabulary.
     */
    public final static String DAML_URI = "http://www.daml.org/2001/03/daml+oil#";
    public final static String OWL_DL_URI = ProfileRegistry.OWL_DL_LANG;
    public final static String OWL_LITE_URI = ProfileRegistry.OWL_LITE_LANG;
    public final static String OWL_URI = ProfileRegistry.OWL_LANG;
    public final static String RDFS_URI = ProfileRegistry.RDFS_LANG;
    public final static String RDF_URI = RDF.getURI();
    public final static String XSD_URI = "http://www.w3.org/2001/XMLSchema#";
    public final static String DEFAULT_URI = BASE_LOCAL_URI + "default#";
    /**
     * Each row is {namespace URI, prefix}. DEFAULT_URI gets the empty prefix, and the DAML, OWL DL
     * and OWL Lite URIs have no row here.
     */
    public final static String[][] WELL_KNOWN_NSPREFIXES={
      {OWL_URI, "owl"}, {RDF_URI, "rdf"}, {RDFS_URI, "rdfs"}, {XSD_URI, "xsd"}, {DEFAULT_URI, ""}
    };
    public final static String INDIV = "individual";
    public final static String LITERAL = "literal";
    public final static String ANON = "anonymous";
    public final static String THINGS_WHICH = "things which";
    public final static String ROOT = "root";
    public final static String OWL_CLASS = "Class";
    public final static String DATARANGE = "DataRangeClass";
    public final static String ONE_OF = "OneOfClass";
    public final static String ANY_OF = "AnyOfClass"; //UnionClass
    public final static String ALL_OF = "AllOfClass"; //IntersectionClass
    public final static String ALL_DIFFERENT = "AllDifferentClass";
    public final static String COMPLEMENT = "ComplementClass";
    public final static String ALL_DIFFERENT_TXT = "All Different";
    public final static String UNIONCLASS_TXT = "any of";
    public final static String INTERSECTIONCLASS_TXT = "all of";
    public final static String ENUMERATEDCLASS_TXT = "one of";
    /**
     * Display form of THINGS_WHICH, capitalised and with a newline, so the label spans two lines.
     */
    public final static String ANON_CLASS_TXT = "Things\nwhich";
    public final static String ANON_INDIV_TXT = "Thing";
    public final static String PROPERTY = "Property";
    public final static String ANNOTATION_PROP = "AnnotationProperty";
    public final static String DATATYPE_PROP = "DataTypeProperty";
    public final static String OBJECT_PROP = "ObjectProperty";
    public final static String FUNC_PROP = "FunctionalProperty";
    /**
     * Each property characteristic has a name and a short symbol paired by prefix, e.g. FUNC_PROP
     * with FUNC_PROP_SYMBOL ">>=".
     */
    public final static String FUNC_PROP_SYMBOL = ">>=";
    public final static String INVFUNC_PROP = "InverseFunctionalProperty";
    public final static String INVFUNC_PROP_SYMBOL = "=<<";
    public final static String SYMMETRIC_PROP = "SymmetricProperty";
    public final static String SYMMETRIC_PROP_SYMBOL = "<=>";
    public final static String TRANSITIVE_PROP = "TransitiveProperty";
    public final static String TRANSITIVE_PROP_SYMBOL = "=>=>";
    public final static String RESTR = "Restr";
    public final static String ALLVALUESFROM_RESTR = "AllValuesFromRestr";
    public final static String HASVALUE_RESTR = "HasValueRestr";
    public final static String SOMEVALUESFROM_RESTR = "SomeValuesFromRestr";
    public final static String CARD_RESTR = "CardinalityRestr";
    public final static String MAXCARD_RESTR = "MaxCardinalityRestr";
    public final static String MINCARD_RESTR = "MinCardinalityRestr";
    /**
     * The Q variants repeat the three cardinality restriction names with a Q before Restr,
     * matching QRESTR.
     */
    public final static String QRESTR = "QualifiedRestr";
    public final static String CARD_QRESTR = "CardinalityQRestr";
    public final static String MAXCARD_QRESTR = "MaxCardinalityQRestr";
    public final static String MINCARD_QRESTR = "MinCardinalityQRestr";
    public final static String RESTRONPROP_ARGTYPE = "restrOnPropArg";
    public final static String ONTOLOGY_CMAP_KEY = "IS_ONTOLOGY_CMAP";
    public final static String NODE_TYPE = "node_type";
    public static final String CLONE_ID = "cloneId";
    //Namespace prefix tag
    public final static String NAMESPACE_TAG = "<namespace>";
    public final static String NAMESPACE_TAGP = "<reversenamespace>";
    public final static String IMPORTS_TAG = "<import>";

    // Property restriction phrases
    public final static String ALLVALUESFROM_TXT = "must be";
    public final static String SOMEVALUESFROM_TXT = "can be";
    public final static String HASVALUE_TXT = "must be exactly";
    /**
     * Restriction phrases that take no number. HASVALUE_TXT "must be exactly" starts with
     * ALLVALUESFROM_TXT "must be" and ends with CARDINALITY_TXT "exactly", so a startsWith or
     * endsWith test can match more than one phrase; test the longest phrase first.
     */
    public final static String[] NONCARDRESTR_ON_PROPERTIES = 
        {ALLVALUESFROM_TXT, SOMEVALUESFROM_TXT, HASVALUE_TXT} ;
    public final static String CARDINALITY_TXT = "exactly";
    public final static String MAXCARDINALITY_TXT = "at most";
    public final static String MINCARDINALITY_TXT = "at least";
    /**
     * Phrases that precede a number, in exact, maximum, minimum order, the same order as
     * CARD_RESTR, MAXCARD_RESTR and MINCARD_RESTR.
     */
    public final static String[] CARDRESTR_ON_PROPERTIES = 
        {CARDINALITY_TXT, MAXCARDINALITY_TXT, MINCARDINALITY_TXT};
    public static final String SIMPLE_PROPERTY_TYPE = "simplePredicate";

    /**
     * ClassViewMod treats linking phrases whose label ends with "are" as subclass links, so this
     * label and that suffix test must stay in step; a label such as "these are" also passes the
     * test.
     */
    public final static String SUBCLASS_OF_PROPERTY="are";
    public final static String INDIV_OF_CLASS_PROPERTY="is a";
    public final static String SAME_AS_PROPERTY="same as";
    public final static String EQUIVCLASS_PROPERTY="same class as";
    public final static String EQUIVPROPERTY_PROPERTY="same property as";
    public final static String SUBPROPERTY_OF_PROPERTY="subproperty of";
    public final static String COMPLEMENT_CLASS_PROPERTY="exact opposite of";
    public final static String INVERSE_OF_PROPERTY="inverse of";
    public final static String DIFFERENT_FROM_PROPERTY="different from"; //for individuals
    public final static String DISJOINT_WITH_PROPERTY="cannot be"; //disjoint class
    /**
     * All ten relation phrases above in declaration order; none is a prefix of another.
     */
    public final static String[] SIMPLE_PROPERTIES= {SUBCLASS_OF_PROPERTY, INDIV_OF_CLASS_PROPERTY,
      SAME_AS_PROPERTY, EQUIVCLASS_PROPERTY, EQUIVPROPERTY_PROPERTY, SUBPROPERTY_OF_PROPERTY,
      COMPLEMENT_CLASS_PROPERTY, INVERSE_OF_PROPERTY, DIFFERENT_FROM_PROPERTY, DISJOINT_WITH_PROPERTY};
    public static final String DEFINED_AS = "is defined as";

    /**
     * Datatype names written with the "xsd" and "rdfs" prefixes from WELL_KNOWN_NSPREFIXES, XSD
     * built-ins first and rdfs:Literal last.
     */
    public final static String[] LITERAL_TYPES = {"xsd:string", "xsd:normalizedString",
      "xsd:boolean", "xsd:decimal", "xsd:float", "xsd:double", "xsd:integer", "xsd:nonNegativeInteger",
      "xsd:positiveInteger", "xsd:nonPositiveInteger", "xsd:negativeInteger", "xsd:long", "xsd:int",
      "xsd:short", "xsd:byte", "xsd:unsignedLong", "xsd:unsignedInt", "xsd:unsignedShort",
      "xsd:unsignedByte", "xsd:hexBinary", "xsd:base64Binary", "xsd:dateTime", "xsd:time",
      "xsd:date", "xsd:gYearMonth", "xsd:gYear", "xsd:gMonthDay", "xsd:gDay", "xsd:gMonth",
      "xsd:anyURI", "xsd:token", "xsd:language", "xsd:NMTOKEN", "xsd:Name", "xsd:NCName",
      "rdfs:Literal"};
    /**
     * Indexed by digit value, e.g. TXTDIGITS[7] is "Seven"; an index of 10 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public final static String[] TXTDIGITS = {"Zero", "One", "Two", "Three", "Four", "Five",
      "Six", "Seven", "Eigth", "Nine"};

    /**
     * Jena serialization language names. DEFAULT_ONTOLOGY_FORMAT picks the abbreviated RDF/XML
     * form, while OWL_FORMAT_FAST is plain RDF/XML.
     */
    public final static String OWL_FORMAT = "RDF/XML-ABBREV"; //abbreviated RDF/XML
    public final static String OWL_FORMAT_FAST = "RDF/XML";
    public final static String N_TRIPLE_FORMAT = "N-TRIPLE";
    public final static String N3_FORMAT = "N3";
    public final static String N3_PP_FORMAT = "N3-PP";
    public final static String N3_PLAIN_FORMAT = "N3-PLAIN";
    public final static String N3_TRIPLE_FORMAT = "N3-TRIPLES";
    public final static String TURTLE_FORMAT = "TURTLE";
    public final static String DEFAULT_ONTOLOGY_FORMAT = OWL_FORMAT;

    /**
     * Keys whose values are whole descriptive sentences rather than short codes.
     */
    public static final String IS_SPLIT_ONTOLOGY = "Ontology is split on import or one file";
	public static final String SPLIT_OWLFILE = "The RID of the hidden cmap containing the owlfile part";
	public static final String IS_MONITORED_MAP = "isMontioredMap";
}
