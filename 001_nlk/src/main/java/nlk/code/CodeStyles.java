/*
 * Builds the visual settings for graph nodes and connections and hands out copies of them. init()
 * looks for a codestyles.txt, first as a classpath resource and then in a chain of relative
 * directories. readCODEStyles turns each named line into a NodeStyle or ConnStyle and stores the
 * resulting StyleSheet in one of the static fields. Each public getter fills its field with
 * built-in defaults if it is still null, then returns a new sheet made by copyStyleSheet, so
 * callers never hold the cached instance. A getter called before init() caches defaults, and a
 * later init() replaces them with the file's values for every name the file contains.
 */
package nlk.code;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;

import nlk.base.ExtColor;
import nlk.base.ExtInsets;
import nlk.base.StyleSheet;
import nlk.util.CMapSettings;

public class CodeStyles
{
	/**
	 * Cached node sheets, shared by all callers. Each stays null until a matching file line or the
	 * first call to its getter fills it.
	 */
	private static StyleSheet _classNodeStyles;
	private static StyleSheet _individualNodeStyles;
	private static StyleSheet _literalNodeStyles;
	private static StyleSheet _errLiteralNodeStyles;
	private static StyleSheet _rootNodeStyles;
	private static StyleSheet _propertyNodeStyles;
  /**
   * Only getInternalNodeLabelStyles sets this field; the file reader has no branch for it.
   */
  private static StyleSheet _internalNodeLabelStyles;

	/**
	 * Cached connection sheets, filled the same way as the node sheets above.
	 */
	private static StyleSheet _classConnectionsStyles;
	private static StyleSheet _classDefConnectionsStyles;
	private static StyleSheet _classHierarchyConnectionsStyles;
	private static StyleSheet _domainRangeConnectionsStyles;
  private static StyleSheet _equivalenceConnectionStyles;
	private static StyleSheet _propertyConnectionsStyles;
	private static StyleSheet _otherConnectionsStyles;
	
	/**
	 * None of these three has a branch in readCODEStyles, so their getters' defaults are the only
	 * source of their values.
	 */
	private static StyleSheet _biDirectionalConnectionsStyles;
	private static StyleSheet _toFromConnectionsStyles;
	private static StyleSheet _noArrowsConnectionsStyles;
	
	/**
	 * Holds one connection style, either given as five values or parsed from a line of the style
	 * file.
	 */
	public static class ConnStyle
	{
		ExtColor _lineColor;
		Integer _lineDir;
		Integer _lineStyle;
		Integer _lineThick;
		Integer _lineType;
		
		public ConnStyle(ExtColor lineColor, Integer lineDir, Integer lineStyle, Integer lineThick, Integer lineType)
		{
			_lineColor = lineColor;
			_lineDir = lineDir;
			_lineStyle = lineStyle;
			_lineThick = lineThick;
			_lineType = lineType;
		}
		
		/**
		 * Expects eight whitespace-separated tokens: red, green and blue, a transparency word,
		 * then direction, style, thickness and type. For example, "0 0 0 false 5 1 1 2" gives the
		 * same numbers as the built-in class connection default. Missing tokens throw
		 * NoSuchElementException, non-numbers throw NumberFormatException, and extra tokens are
		 * ignored.
		 */
		public ConnStyle(String str)
		{
			if (str == null)
				throw new IllegalArgumentException("Null str");
			
			final StringTokenizer stok = new StringTokenizer (str);
			
			int red = Integer.parseInt(stok.nextToken());
			int green = Integer.parseInt(stok.nextToken());
			int blue = Integer.parseInt(stok.nextToken());
			// Any word other than "true", in any letter case, counts as opaque.
			boolean transp = stok.nextToken().toLowerCase().equals("true");
			_lineColor = new ExtColor(red,green,blue);
			_lineColor.setTransparent(transp);
			
			_lineDir = Integer.valueOf(stok.nextToken());
			_lineStyle = Integer.valueOf(stok.nextToken());
			_lineThick = Integer.valueOf(stok.nextToken());
			_lineType = Integer.valueOf(stok.nextToken());
		}
		
		/**
		 * Gives the five values separated by "; ", in constructor order.
		 */
		public String toString()
		{
			return _lineColor+"; "+_lineDir+"; "+_lineStyle+"; "+_lineThick+"; "+_lineType;
		}
	}
	
	
	/**
	 * Holds one node style: font, insets, background and border colours, and three border
	 * integers.
	 */
	public static class NodeStyle
	{
		String 		_fontName;
		Integer		_fontSize;
		Integer		_fontStyle;
		ExtInsets	_insets;
		ExtColor	_bkgColor;
		ExtColor	_bdrColor;
		Integer		_bdrThick;
		Integer		_bdrType;
		Integer		_bdrShape;
		
		public NodeStyle(String fname,Integer fsize,Integer fstyle,
					  ExtInsets insets,ExtColor bkgcolor,ExtColor bdrcolor,
					  Integer bdrthick,Integer bdrtype,Integer bdrshape)
		{
			_fontName = fname;
			_fontSize = fsize;
			_fontStyle = fstyle;
			_insets = insets;
			_bkgColor = bkgcolor;
			_bdrColor = bdrcolor;
			_bdrThick = bdrthick;
			_bdrType = bdrtype;
			_bdrShape = bdrshape;
		}
		
		/**
		 * Expects eighteen tokens in this order: font name, size, style, then insets as top left
		 * bottom right, then background red green blue and a transparency word, then border red
		 * green blue and a transparency word, then thickness, type and shape. For example:
		 * "Verdana 12 0 4 4 4 4 233 243 245 false 0 0 0 false 1 2 2". The font name is a single
		 * token, so it cannot contain spaces.
		 */
		public NodeStyle(String str)
		{
			if (str == null)
				throw new IllegalArgumentException("Null str");
				
			final StringTokenizer stok = new StringTokenizer (str);
			
			_fontName = stok.nextToken();
			_fontSize = Integer.valueOf(stok.nextToken());
			_fontStyle = Integer.valueOf(stok.nextToken());
			
			int top = Integer.parseInt(stok.nextToken());
			int left = Integer.parseInt(stok.nextToken());
			int bottom = Integer.parseInt(stok.nextToken());
			int right = Integer.parseInt(stok.nextToken());
			_insets = new ExtInsets(top,left,bottom,right);
			
			int red = Integer.parseInt(stok.nextToken());
			int green = Integer.parseInt(stok.nextToken());
			int blue = Integer.parseInt(stok.nextToken());
			boolean transp = stok.nextToken().toLowerCase().equals("true");
			_bkgColor = new ExtColor(red,green,blue);
			_bkgColor.setTransparent(transp);
			
			red = Integer.parseInt(stok.nextToken());
			green = Integer.parseInt(stok.nextToken());
			blue = Integer.parseInt(stok.nextToken());
			transp = stok.nextToken().toLowerCase().equals("true");
			_bdrColor = new ExtColor(red,green,blue);
			_bdrColor.setTransparent(transp);
			
			_bdrThick = Integer.valueOf(stok.nextToken());
			_bdrType = Integer.valueOf(stok.nextToken());
			_bdrShape = Integer.valueOf(stok.nextToken());
		}
		
		public String toString()
		{
			return "('"+_fontName+", "+_fontSize+", "+_fontStyle+"); "+_insets+"; "+
				_bkgColor+"; "+_bdrColor+"; "+_bdrThick+"; "+_bdrType+"; "+_bdrShape;
		}
	}
	
	
	/**
	 * Tries each location in turn and stops at the first one whose file opens and reads without an
	 * exception. Bad lines inside a file are logged by readCODEStyles and do not count as a
	 * failure, so a file that opens but parses badly still ends the search.
	 */
	static void init()
	{
		msgnoh("\n\nReading CODE styles");
		
		try
		{
			final Class c = nlk.code.CodeStyles.class;			
			// If the resource is missing this returns null, and wrapping null in InputStreamReader
			// throws, which moves control to the directory fallbacks.
			final InputStream csFileIS = c.getResourceAsStream("styles/codestyles.txt");
			
			try
			{
				readCODEStyles(csFileIS);
				
				msg("CODE Styles FOUND in JAR location!");
			}
			catch(Exception e)
			{
				msg("CODE Styles NOT FOUND in JAR location");
				
				final CMapSettings cs = (CMapSettings)CodeMod._mod._core.getAppSettings();
				
				try
				{
					// The path ends with a separator because readCODEStyles(String) appends the
					// file name itself.
					String userPath = cs.getWorkingDirectory()+File.separator;
					msg("Trying "+userPath);
					readCODEStyles(userPath);
					
					msg("CODE Styles FOUND in Build location!"+userPath);
				}
				catch (Exception buildXcp)
				{					
					msg("Styles file not in Build location:\n"+buildXcp);
					
					try
					{
						String userPath = cs.getWorkingDirectory()+File.separator;
						readCODEStyles(userPath);
						
						msg("CODE Styles FOUND in Mac Bundle location!!");
					}
					catch (Exception macBundleXcp)
					{
						msg("CODE Styles not in Mac Bundle location:\n"+macBundleXcp);
						
						// The fallbacks from here on are relative to the current directory of the
						// process.
						String path = ".."+File.separator+"nlk"+File.separator+"code"+File.separator+
										 "styles"+File.separator;
										 
						try
						{
							readCODEStyles(path);
							
							msg("CODE Styles FOUND in cvs location!!");
						}
						catch(Exception cvsXcp)
						{
							try
							{
								path = ".."+File.separator+"src"+File.separator+"main"+File.separator+
									"resources"+File.separator+"nlk"+File.separator+"code"+File.separator+
									"styles"+File.separator;
									
								readCODEStyles(path);
								
								msg("CODE Styles FOUND in src/main/resources location!!");
							}
							catch(Exception srcXcp)
							{
								try
								{
									path = ".."+File.separator+"build-gradle"+File.separator+"resources"+
										File.separator+"main"+File.separator+"nlk"+File.separator+"code"+
										File.separator+"styles"+File.separator;
									
									readCODEStyles(path);
									
									msg("CODE Styles FOUND in build-gradle/resources location!!");	
								}
								catch (Exception gradleXcp)
								{
									// This last attempt has no catch of its own, so its failure
									// goes to the outer handler. Every file-backed field then
									// stays as it was, and the getters supply defaults.
									path = ".."+File.separator+"build"+File.separator+"resources"+
										File.separator+"main"+File.separator+"nlk"+File.separator+"code"+
										File.separator+"styles"+File.separator;
									
									readCODEStyles(path);
									
									msg("CODE Styles FOUND in build/resources location!!");								
								}
							}
						}
					}
				}
			}
		}
		catch (Exception stylesXcp)
		{
			// Failure is logged rather than thrown, so startup continues without the file.
			msg("Coudn't find styles file:\n"+stylesXcp);
			
			stylesXcp.printStackTrace();
		}
		
		msgnoh("\n\n");
	}


	//default style file
	private static void readCODEStyles(InputStream instrm) throws Exception
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(instrm));
		
		readCODEStyles(in);
	}


	/**
	 * Appends the file name to the directory path. A missing file makes FileReader throw, which
	 * init treats as "not here".
	 */
	private static void readCODEStyles(String path) throws Exception
	{
		File f = new File(path+"codestyles.txt");
		BufferedReader in = new BufferedReader(new FileReader(f));
		
		readCODEStyles(in);
	}
	
	
	/**
	 * Reads until end of stream and closes the reader only after the loop finishes normally.
	 */
	private static void readCODEStyles(BufferedReader in) throws Exception
	{
		while(true)
		{
			String l = in.readLine();
			if (l == null)
				break;
			
			// Lines are trimmed, and blank lines and lines starting with // are skipped before any
			// parsing.
			l = l.trim();
			if (l.equals(""))
				continue;
			
			String llc = l.toLowerCase();				
			
			if (llc.startsWith("//"))
				continue;
			
			try
			{
				// The style name is the lowercased text before the first space, while the rest
				// comes from the original line, so a font name keeps its case. A line with no
				// space gives -1 here, and substring then throws, which the per-line catch logs.
				// For example, "ClassNode Verdana 12 ..." yields the name "classnode" and the rest
				// "Verdana 12 ...".
				int posblank1 = llc.indexOf(" ");
				String stylename = llc.substring(0, posblank1);
				String rest = l.substring(posblank1).trim();
				
				if (stylename.equals("classnode"))
				{
					final NodeStyle cns = new NodeStyle(rest);

					// Each match replaces the field with a new sheet, so if the same name appears
					// twice, the later line wins.
					_classNodeStyles = new StyleSheet();
					setConceptStyleValues(_classNodeStyles,cns);
				}
				else if (stylename.equals("individualnode"))
				{
					final NodeStyle ins = new NodeStyle(rest);					

					_individualNodeStyles = new StyleSheet();		
					setConceptStyleValues(_individualNodeStyles,ins);
				}
				else if (stylename.equals("literalnode"))
				{
					final NodeStyle lns = new NodeStyle(rest);					

					_literalNodeStyles = new StyleSheet();		
					setConceptStyleValues(_literalNodeStyles,lns);
				}	
        else if (stylename.equals("errliteralnode"))
        {
					final NodeStyle lns = new NodeStyle(rest);					

					_errLiteralNodeStyles = new StyleSheet();		
					setConceptStyleValues(_errLiteralNodeStyles,lns);
        }		
				else if (stylename.equals("rootnode"))
				{
					final NodeStyle rns = new NodeStyle(rest);					

					_rootNodeStyles = new StyleSheet();		
					setConceptStyleValues(_rootNodeStyles,rns);
				}
				else if (stylename.equals("propertynode"))
				{
					final NodeStyle pns = new NodeStyle(rest);					

					_propertyNodeStyles = new StyleSheet();		
					setConceptStyleValues(_propertyNodeStyles,pns);
				}
			
				else if (stylename.equals("classconnection"))
				{
					final ConnStyle ccs = new ConnStyle(rest);

					_classConnectionsStyles = new StyleSheet();
					setConnectionStyleValues(_classConnectionsStyles,ccs);
				}
				else if (stylename.equals("classdefconnection"))
				{
					final ConnStyle ccs = new ConnStyle(rest);

					_classDefConnectionsStyles = new StyleSheet();
					setConnectionStyleValues(_classDefConnectionsStyles,ccs);
				}
				else if (stylename.equals("equivalentconnection"))
				{
					final ConnStyle ccs = new ConnStyle(rest);

					_equivalenceConnectionStyles = new StyleSheet();
					setConnectionStyleValues(_equivalenceConnectionStyles,ccs);
				}
				else if (stylename.equals("classhierarchyconnection"))
				{
					final ConnStyle chcs = new ConnStyle(rest);

					_classHierarchyConnectionsStyles = new StyleSheet();
					setConnectionStyleValues(_classHierarchyConnectionsStyles,chcs);
				}	
				else if (stylename.equals("domainrangeconnection"))
				{
					final ConnStyle drcs = new ConnStyle(rest);					

					_domainRangeConnectionsStyles = new StyleSheet();
					setConnectionStyleValues(_domainRangeConnectionsStyles,drcs);
				}
				else if (stylename.equals("propertyconnection"))
				{
					final ConnStyle pcs = new ConnStyle(rest);

					_propertyConnectionsStyles = new StyleSheet();
					setConnectionStyleValues(_propertyConnectionsStyles,pcs);
				}
				else if (stylename.equals("otherconnection"))
				{
					final ConnStyle ocs = new ConnStyle(rest);

					_otherConnectionsStyles = new StyleSheet();
					setConnectionStyleValues(_otherConnectionsStyles,ocs);
				}
           
        else msgnoh("Not yet processed style:\n"+l);
			}
			catch(Exception xcp)
			{
				// A bad line is reported and skipped; reading goes on with the next line.
				msg("Couldn't parse style from:\n"+l+"\n"+xcp.getMessage());
				
				xcp.printStackTrace();
			}
		}
		
		in.close();
	}
	
	
	/*
	* @param nodeType Class, individual, literal, AnyOfClass, things which or OneOfClass
	*/
	public static StyleSheet getNodeStyles(String nodeType) throws Exception
	{
		if (nodeType.equals("Class"))
    {
			return getClassNodeStyles();
		}
		else if (nodeType.equals("individual"))
    {
      return getIndividualNodeStyles();
		}
		else if (nodeType.equals("literal"))
    {
      return getLiteralNodeStyles();
		}
		else if (nodeType.equals("AnyOfClass")) //anyOf
    {
			return getClassNodeStyles();
		}
		else if (nodeType.equals("things which"))
		{
			return getClassNodeStyles();
		}
		else if (nodeType.equals("OneOfClass")) //oneOf
    {
			return getClassNodeStyles();
		}
				
		else throw new Exception("Invalid node type");
	}		


	public static StyleSheet getClassNodeStyles()
	{
		// The built-in default is used only when neither the file nor an earlier call has set the
		// field.
		if (_classNodeStyles == null)
		{
			final NodeStyle classNodeStyle =
				new NodeStyle("Verdana",Integer.valueOf(12),Integer.valueOf(0),
						  new ExtInsets(4,4,4,4),
						  new ExtColor(233,243,245),new ExtColor(Color.black),
						  Integer.valueOf(1),Integer.valueOf(2),Integer.valueOf(2));
						  
			_classNodeStyles = new StyleSheet();
			setConceptStyleValues(_classNodeStyles,classNodeStyle);
		}
		
		// Returns a new sheet so a caller's put cannot change the cached entries.
		return copyStyleSheet(_classNodeStyles);	
	}
	
	
	/**
	 * Uses the same defaults as the class node except that the last value, border shape, is 1
	 * instead of 2.
	 */
	public static StyleSheet getIndividualNodeStyles()
	{
		if (_individualNodeStyles == null)
		{
			final NodeStyle indivNodeStyle =
				new NodeStyle("Verdana",Integer.valueOf(12),Integer.valueOf(0),
						  new ExtInsets(4,4,4,4),
						  new ExtColor(233,243,245),new ExtColor(Color.black),
						  Integer.valueOf(1),Integer.valueOf(2),Integer.valueOf(1));
						  
			_individualNodeStyles = new StyleSheet();
			setConceptStyleValues(_individualNodeStyles,indivNodeStyle);
		}
		
		return copyStyleSheet(_individualNodeStyles);	
	}
	
	
	public static StyleSheet getLiteralNodeStyles()
	{
		if (_literalNodeStyles == null)
		{
			// Background and border colours are built from a string, not from RGB values.
			final NodeStyle literNodeStyle =
				new NodeStyle("Verdana",Integer.valueOf(12),Integer.valueOf(0),
						  new ExtInsets(4,4,4,4),
						  new ExtColor("1255"),new ExtColor("1255"),
						  Integer.valueOf(1),Integer.valueOf(1),Integer.valueOf(1));
						  
			_literalNodeStyles = new StyleSheet();
			setConceptStyleValues(_literalNodeStyles,literNodeStyle);
		}
		
		return copyStyleSheet(_literalNodeStyles);	
	}      
  
  
  public static StyleSheet getErrLiteralNodeStyles()
	{
		if (_errLiteralNodeStyles == null)
		{
			// The defaults are identical to getLiteralNodeStyles; only an errliteralnode line in
			// the file can make the two differ.
			final NodeStyle literNodeStyle =
				new NodeStyle("Verdana",Integer.valueOf(12),Integer.valueOf(0),
						  new ExtInsets(4,4,4,4),
						  new ExtColor("1255"),new ExtColor("1255"),
						  Integer.valueOf(1),Integer.valueOf(1),Integer.valueOf(1));
						  
			_errLiteralNodeStyles = new StyleSheet();
			setConceptStyleValues(_errLiteralNodeStyles,literNodeStyle);
		}
		
		return copyStyleSheet(_errLiteralNodeStyles);	
	}  
	
	
	public static StyleSheet getRootNodeStyles()
	{
		if (_rootNodeStyles == null)
		{
			// Unlike the other nodes, this uses font style 1, border thickness 3 and a pink
			// background.
			final NodeStyle rootNodeStyle =
				new NodeStyle("Verdana",Integer.valueOf(12),Integer.valueOf(1),
						  new ExtInsets(4,4,4,4),
						  new ExtColor(255,204,204),new ExtColor(Color.black),
						  Integer.valueOf(3),Integer.valueOf(2),Integer.valueOf(1));
						  
			_rootNodeStyles = new StyleSheet();
			setConceptStyleValues(_rootNodeStyles,rootNodeStyle);
		}
		
		return copyStyleSheet(_rootNodeStyles);	
	}
	

	public static StyleSheet getPropertyNodeStyles()
	{
		if (_propertyNodeStyles == null)
		{
			// Uses insets of 1 instead of 4 and a red border.
			final NodeStyle propNodeStyle =
            new NodeStyle("Verdana",Integer.valueOf(12),Integer.valueOf(0),
						  new ExtInsets(1,1,1,1),
						  new ExtColor("1255"),new ExtColor(Color.red),
						  Integer.valueOf(1),Integer.valueOf(1),Integer.valueOf(1));
						  
			_propertyNodeStyles = new StyleSheet();
			setConceptStyleValues(_propertyNodeStyles,propNodeStyle);
		}
		
		return copyStyleSheet(_propertyNodeStyles);	
	}
	
  
  /**
   * Built only from these fixed values; no file line sets this sheet. It uses several keys the
   * node sheets never set, such as shadow, width, height, text colour and alignment.
   */
  public static StyleSheet getInternalNodeLabelStyles()
  {
    if(_internalNodeLabelStyles == null)
    {
      _internalNodeLabelStyles = new StyleSheet();
      
      // The background is black but marked transparent.
      final ExtColor bkClr = new ExtColor(0,0,0);
      bkClr.setTransparent(true);
      _internalNodeLabelStyles.put("nlk.base.graphicalconcept.background.color",bkClr);
      _internalNodeLabelStyles.put("nlk.base.graphicalconcept.border.has.shadow",false);
      _internalNodeLabelStyles.put("nlk.base.graphicalconcept.line.type",1);  
      _internalNodeLabelStyles.put("nlk.base.graphicalconcept.width",-1);
      _internalNodeLabelStyles.put("nlk.base.graphicalconcept.height",-1);  
      _internalNodeLabelStyles.put("nlk.base.graphicalconcept.insets",new ExtInsets(4,4,4,4));
      _internalNodeLabelStyles.put("nlk.base.graphicalconcept.text.color",new ExtColor(Color.black));
      _internalNodeLabelStyles.put("nlk.base.graphicalconcept.text.font.name","Verdana");
      _internalNodeLabelStyles.put("nlk.base.graphicalconcept.text.font.size",12);
      _internalNodeLabelStyles.put("nlk.base.graphicalconcept.text.font.style",0);
      _internalNodeLabelStyles.put("nlk.base.graphicalconcept.text.horizontal_alignment",1);  
      _internalNodeLabelStyles.put("nlk.base.graphicalconcept.text.vertical_alignment",1);
      
			_internalNodeLabelStyles.put("nlk.base.graphicalconcept.text.drawing_mode",1);
    }
    
    return copyStyleSheet(_internalNodeLabelStyles);
  }
  
	
	/**
	 * These three defaults differ only in the direction value: 3 here, 5 for to-from and 4 for no
	 * arrows.
	 */
	public static StyleSheet getBiDirectionalConnectionsStyles()
	{
		if (_biDirectionalConnectionsStyles == null)
		{
			_biDirectionalConnectionsStyles = new StyleSheet();
			setConnectionStyleValues(_biDirectionalConnectionsStyles,
							new ExtColor(Color.black),
							Integer.valueOf(3),Integer.valueOf(1),
							Integer.valueOf(1),Integer.valueOf(2));
		}
		
		return copyStyleSheet(_biDirectionalConnectionsStyles);	
	}

	
	public static StyleSheet getToFromConnectionsStyles()
	{
		if (_toFromConnectionsStyles == null)
		{
			_toFromConnectionsStyles = new StyleSheet();
			setConnectionStyleValues(_toFromConnectionsStyles,
							new ExtColor(Color.black),
							Integer.valueOf(5),Integer.valueOf(1),
							Integer.valueOf(1),Integer.valueOf(2));
		}
		
		return copyStyleSheet(_toFromConnectionsStyles);	
	}
	
	
	public static StyleSheet getNoArrowsConnectionsStyles()
	{
		if (_noArrowsConnectionsStyles == null)
		{
			_noArrowsConnectionsStyles = new StyleSheet();
			setConnectionStyleValues(_noArrowsConnectionsStyles,
							new ExtColor(Color.black),
							Integer.valueOf(4),Integer.valueOf(1),
							Integer.valueOf(1),Integer.valueOf(2));
		}
		
		return copyStyleSheet(_noArrowsConnectionsStyles);	
	}
	
	
	//  CLASS
	public static StyleSheet getClassConnectionsStyles()
	{
		if (_classConnectionsStyles == null)
		{
			_classConnectionsStyles = new StyleSheet();
			setConnectionStyleValues(_classConnectionsStyles,
							new ExtColor(Color.black),
							Integer.valueOf(5),Integer.valueOf(1),
							Integer.valueOf(1),Integer.valueOf(2));
		}
		
		return copyStyleSheet(_classConnectionsStyles);	
	}

  /**
   * Differs from the plain class connection in style 3 and thickness 3.
   */
  public static StyleSheet getClassDefConnectionStyles()
  {
    if(_classDefConnectionsStyles == null)
    {
      _classDefConnectionsStyles = new StyleSheet();
      setConnectionStyleValues(_classDefConnectionsStyles,
							new ExtColor(Color.black),
							Integer.valueOf(5),Integer.valueOf(3),
							Integer.valueOf(3),Integer.valueOf(2));
    }
      
    return copyStyleSheet(_classDefConnectionsStyles);	
  }

  /**
   * Uses the same numbers as the class definition connection, but drawn in red.
   */
  public static StyleSheet getEquivalenceConnectionStyles()
  {
     if(_equivalenceConnectionStyles == null)
    {
      _equivalenceConnectionStyles = new StyleSheet();
      setConnectionStyleValues(_equivalenceConnectionStyles,
							new ExtColor(Color.red),
							Integer.valueOf(5),Integer.valueOf(3),
							Integer.valueOf(3),Integer.valueOf(2));
    }
      
    return copyStyleSheet(_equivalenceConnectionStyles);	
  }     


	//PROPERTIES
	public static StyleSheet getPropertyConnectionsStyles()
	{
		if (_propertyConnectionsStyles == null)
		{
			_propertyConnectionsStyles = new StyleSheet();
			setConnectionStyleValues(_propertyConnectionsStyles,
							new ExtColor(Color.black),
							Integer.valueOf(5),Integer.valueOf(1),
							Integer.valueOf(1),Integer.valueOf(2));
		}
		
		return copyStyleSheet(_propertyConnectionsStyles);	
	}

	
	/**
	 * The only connection default drawn in grey (70,70,70) instead of black.
	 */
	public static StyleSheet getOtherConnectionsStyles()
	{
		if (_otherConnectionsStyles == null)
		{
			_otherConnectionsStyles = new StyleSheet();
			setConnectionStyleValues(_otherConnectionsStyles,
							new ExtColor(70,70,70),
							Integer.valueOf(5),Integer.valueOf(1),
							Integer.valueOf(1),Integer.valueOf(2));
		}
		return copyStyleSheet(_otherConnectionsStyles);
	}

	/**
	 * The only default with thickness 2 and type 4.
	 */
	public static StyleSheet getDomainRangeConnectionsStyles()
	{
		if (_domainRangeConnectionsStyles == null)
		{
			_domainRangeConnectionsStyles = new StyleSheet();
			setConnectionStyleValues(_domainRangeConnectionsStyles,
							new ExtColor(Color.black),
							Integer.valueOf(5),Integer.valueOf(1),
							Integer.valueOf(2),Integer.valueOf(4));
		}
    return copyStyleSheet(_domainRangeConnectionsStyles);	
	}

	
	public static StyleSheet getClassHierarchyConnectionsStyles()
	{
		if (_classHierarchyConnectionsStyles == null)
		{
			_classHierarchyConnectionsStyles = new StyleSheet();
			setConnectionStyleValues(_classHierarchyConnectionsStyles,
							new ExtColor(Color.black),
							Integer.valueOf(5),Integer.valueOf(1),
							Integer.valueOf(1),Integer.valueOf(2));
		}
		
		return copyStyleSheet(_classHierarchyConnectionsStyles);	
	}


	/**
	 * Rejects a null sheet or style and passes the nine NodeStyle fields to the overload below.
	 */
	private static void setConceptStyleValues(StyleSheet styleSheet, NodeStyle ns)
	{			
		if (styleSheet == null)
			throw new IllegalArgumentException("Null StyleSheet");
		if (ns == null)
			throw new IllegalArgumentException("Null NodeStyle");
				
		setConceptStyleValues(styleSheet,ns._fontName,ns._fontSize,ns._fontStyle,
			ns._insets,ns._bkgColor,ns._bdrColor,ns._bdrThick,ns._bdrType,ns._bdrShape);
	}
	
	
	private static void setConceptStyleValues(StyleSheet styleSheet,
			String fontName, Integer fontSize, Integer fontStyle,
			ExtInsets insets, ExtColor backgroundColor, ExtColor borderColor,
			Integer borderThickness, Integer borderType, Integer borderShape)
	{
		if (styleSheet == null)
			throw new IllegalArgumentException("Null stylesheet");
			
		// The border colour, thickness and type go under the graphicalconcept line keys, and the
		// shape goes under border.shape. Null values are passed to put as they are.
		styleSheet.put("nlk.base.graphicalconcept.text.font.name",fontName);		
		styleSheet.put("nlk.base.graphicalconcept.text.font.size",fontSize);
		styleSheet.put("nlk.base.graphicalconcept.text.font.style",fontStyle);		
		styleSheet.put("nlk.base.graphicalconcept.insets",insets);		
		styleSheet.put("nlk.base.graphicalconcept.background.color", backgroundColor);
		styleSheet.put("nlk.base.graphicalconcept.line.color",borderColor);
		styleSheet.put("nlk.base.graphicalconcept.line.thickness",borderThickness);
		styleSheet.put("nlk.base.graphicalconcept.line.type",borderType);
		styleSheet.put("nlk.base.graphicalconcept.border.shape",borderShape);
	}
	
	
	/**
	 * Rejects a null sheet or style, then unpacks the five ConnStyle fields in order.
	 */
	private static void setConnectionStyleValues(StyleSheet styleSheet, ConnStyle cs)
	{			
		if (styleSheet == null)
			throw new IllegalArgumentException("Null StyleSheet");
		if (cs == null)
			throw new IllegalArgumentException("Null ConnStyle");
				
		setConnectionStyleValues(styleSheet,cs._lineColor,cs._lineDir,cs._lineStyle,
						   cs._lineThick,cs._lineType);
	}
	
	
	private static void setConnectionStyleValues(StyleSheet styleSheet,
						ExtColor lineColor,
						Integer lineDirection,
						Integer lineStyle,
						Integer lineThickness,
						Integer lineType)
	{
		if (styleSheet == null)
			throw new IllegalArgumentException("Null stylesheet");
			
		// Connection sheets use the graphicalconnection key prefix, so they share no keys with the
		// node sheets.
		styleSheet.put("nlk.base.graphicalconnection.line.color",lineColor);
		styleSheet.put("nlk.base.graphicalconnection.direction",lineDirection);
		styleSheet.put("nlk.base.graphicalconnection.line.style",lineStyle);
		styleSheet.put("nlk.base.graphicalconnection.line.thickness",lineThickness);
		styleSheet.put("nlk.base.graphicalconnection.line.type",lineType);		
	}
	
	
	/**
	 * Builds a new StyleSheet holding every key from getAllKeys, each with the value get returns.
	 * The result is a separate sheet that callers can add to or overwrite without touching the
	 * cached one.
	 */
	private static StyleSheet copyStyleSheet(StyleSheet styleSheet)
	{
		final StyleSheet copy = new StyleSheet();
		
		final Enumeration enumKeys = styleSheet.getAllKeys();
		while (enumKeys.hasMoreElements())
		{
			final String key = (String)enumKeys.nextElement();
			
			copy.put(key,styleSheet.get(key));
		}
		
		return copy;
	}
	
	
	/**
	 * Prints each key from getKeys with its value; a null value would throw at toString.
	 */
	public static void dumpStyleSheet(StyleSheet ss, String txt)
	{
		msgnoh("Style Sheet: "+txt);
		
		Enumeration keys = ss.getKeys();
		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			Object val = ss.get(key);
			
			msgnoh("   "+key+":\t"+val.toString());
		}
	}
	
	
	/**
	 * Prefixes output with "CodeStyle: " to mark it as coming from this class.
	 */
	private static void msg(String m)
	{
		System.out.println("CodeStyle: "+m);
	}
	
	
	/**
	 * Prints the text without a prefix, for section headers and blank spacing.
	 */
	private static void msgnoh(String m)
	{
		System.out.println(m);
	}
}
