package nlk.util;
import core.util.graphics.CoreGraphicsUtils;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;
import nlk.base.Concept;
import nlk.base.DrawingContext;
import nlk.base.Entity;
import nlk.base.ExtColor;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.util.nodeTextHandlers.TextEditHandler;

/**
 * Paints a GraphicalConceptMap under a zoom and offset, then adds help text, the mini toolbar,
 * selection feedback, background repositioning handles and header/footer on top.
 */
public class CMapComponent extends LayerComponent implements ChangeListener,ImageObserver {
    private static BufferedImage _badAreaImg=null;
    private static boolean _bAllowResizeNode=true;
    protected Rectangle _helpRedrawRect=null;
	protected boolean _bNeedRecomputeGraphicalData=true;
	Polygon pSelectionBounds = null;
    protected boolean bShowInitialBackgroundHelp=true;
    protected static String createConceptHelpLine1="";
    protected static String createConceptHelpLine2="()";
    protected static String createConceptHelpLine3="";
    protected static String createLinkHelpLine1="(Select the above Concept and)";
    protected static String createLinkHelpLine2="(Type to change its text or)";
    protected static String createLinkHelpLine3 ="(click & drag the arrow above it to make a link)";


    // if this is set then IF there is a backgroundimage we can reposition it
    public boolean bRepositioningBackground=false;
    protected boolean bDragSelectionOn=false;
    protected java.awt.Point ptDragReference=null;
    protected java.awt.Point ptDragCurrent=null;
    protected  GraphicalConceptMap _gcm;
    protected  Vector _vSelectedGraphicalEntitys=new Vector(5);
    protected  Hashtable _htGEsSelectedByName=new Hashtable(3);
	protected static boolean bAntialias = true;
	protected DrawingContext dc=new DrawingContext();
	protected TextEditHandler _txtEditHandler=null;
	protected  boolean _bEnableMiniBar=true;
	protected static ImageIcon minibar=null;
	protected Rectangle _rMiniBarBounds=null;
	protected GraphicalConnection _geNewConnection				=null;
	protected static ImageIcon _check=null;
	protected Rectangle _rCheckBounds=null;
	protected static ImageIcon _cancel=null;
	protected Rectangle _rCancelBounds=null;
	protected static boolean _bDrawNodeCtrlPts=true;
	protected JScrollPane _scrollpane=null;
	//Initialized to NO scale
	protected double _dScaleFactor=1.0;
	protected double _dTransX=0.0;
	protected double _dTransY=0.0;
	/**
	 * Needs _gcm to be set and g to be a Graphics2D. The map is drawn twice (mode 1, then mode 2).
	 * Overlays drawn after those passes land on top of the map.
	 */
	protected void paintComponent(Graphics g){
		// Initialize the drawing context...
		dc.styleSheet=_gcm.getStyleSheet();
		dc.graphics=(Graphics2D)g;
		dc.htSelected=_htGEsSelectedByName;
		dc.dScaleFactor=_dScaleFactor;
		dc.dTransX=_dTransX;
		dc.dTransY=_dTransY;
		if(bAntialias){
			dc.graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.	VALUE_ANTIALIAS_ON);
			dc.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}else{
			dc.graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
			dc.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}

		// Next, determine out what color we should be drawing the background as ...
		ExtColor bkColor =(ExtColor)dc.get("nlk.base.graphicalconceptmap.background.color",_gcm.getStyleSheet());
		Dimension d=getSize();
		// A transparent background colour still gets a white fill, so the area is never left
		// unpainted.
		if (bkColor.isTransparent()){
			g.setColor(java.awt.Color.white);
		}else{
			g.setColor(bkColor);
		}
		// Filled before the transform below, so this covers the whole component in device pixels.
		g.fillRect(0,0,d.width,d.height);

		// Apply scale and Transform...
		dc.graphics.translate(_dTransX,_dTransY);
		dc.graphics.scale(_dScaleFactor,_dScaleFactor);


		// Take the view area from the component itself, or from the
		// scroll pane's viewport if there is one
		if (_scrollpane==null){
			getBounds(dc.rViewArea);
		}else{
			dc.rViewArea.setFrame(_scrollpane.getViewport().getViewRect());
		}
		// Account for scale and translate...
		dc.rViewArea.setFrame(ComponentToMap(dc.rViewArea));


		// Recompute the graphical data if needed...
		if (_bNeedRecomputeGraphicalData){
			// Cleared before computing, so if computeGraphicalData throws, it is not retried on
			// every repaint.
			_bNeedRecomputeGraphicalData=false;

			_gcm.computeGraphicalData(dc);
			long stime=System.currentTimeMillis();
			long etime=System.currentTimeMillis();

			resizeCanvasIfNeeded();
		}

		// FIRST we draw the whole thing in mode 1
		_gcm.iDrawMode=1;
		_gcm.drawEntity(dc);
		_gcm.iDrawMode=0;

		// Here, if the ConceptMap is a particular size locked map
		// then draw the "bad" area bounds...
		if (_gcm.isCanvasSizeLocked() && _badAreaImg!=null ){

			// Undoes scale, then translate, in reverse order, so the bad-area polygon is in
			// component pixels.
			dc.graphics.scale(1.0/_dScaleFactor,1.0/_dScaleFactor);
			dc.graphics.translate(-_dTransX,-_dTransY);

			int cw=_gcm.getCanvasWidth();
			// Canvas size is converted to pixels and clamped to the component. For example, an
			// 800-wide canvas at scale 0.5 gives 400, which is cut to 300 in a 300-wide component.
			cw=(int)(cw * _dScaleFactor);
			if (cw > d.width) cw=d.width;
			int ch=_gcm.getCanvasHeight();
			ch=(int)(ch * _dScaleFactor);
			if (ch > d.height) ch=d.height;

			// L-shaped region to the right of and below the canvas, filled with the tiled image.
			Polygon p = new Polygon();

			p.addPoint(cw,0);
			p.addPoint(d.width,0);
			p.addPoint(d.width,d.height);
			p.addPoint(0,d.height);
			p.addPoint(0,ch);
			p.addPoint(cw,ch);

			Rectangle r = new Rectangle(0,0,_badAreaImg.getWidth(),_badAreaImg.getHeight());

			TexturePaint tp=new TexturePaint(_badAreaImg,r);

			dc.graphics.setPaint(tp);
			dc.graphics.fill(p);


			dc.graphics.translate(_dTransX,_dTransY);
			dc.graphics.scale(_dScaleFactor,_dScaleFactor);
		}

		// SECOND we draw the whole thing in mode 2
		_gcm.iDrawMode=2;
		_gcm.drawEntity(dc);
		_gcm.iDrawMode=0;

		// Draw the initial help text, if needed...
		Enumeration en=_gcm.getConceptMapRef().getConceptRefs();
		if (bShowInitialBackgroundHelp){
			Rectangle vr=new Rectangle(0,0,_gcm.getCanvasWidth(),_gcm.getCanvasHeight());
			if (getContainingScrollPane()!=null){
				vr=getContainingScrollPane().getViewport().getViewRect();
				vr=ComponentToMap(vr);
			}
			Font f =new Font("SanSerif",Font.PLAIN,10);
			dc.graphics.setFont(f);
			dc.graphics.setColor(Color.gray);
			FontMetrics fm=dc.graphics.getFontMetrics();

			// If there is exactly one concept in the map, show the help about
			// creating a link; if there is none, show the help about creating a concept...
			int loc=1;
			if (en!=null && en.hasMoreElements()){
				Entity e=(Entity)en.nextElement();
				if (e instanceof Concept && !en.hasMoreElements()){

					// Assumes the concept's selected graphical rep is a GraphicalConcept.
					GraphicalConcept gc =(GraphicalConcept)((Concept)e).getSelectedGraphicalRepRef();
					Rectangle cb=gc.getBounds(dc);
					Rectangle2D r1=fm.getStringBounds(createLinkHelpLine1,g);
					Rectangle2D r2=fm.getStringBounds(createLinkHelpLine2,g);
					Rectangle2D r3=fm.getStringBounds(createLinkHelpLine3,g);

					// Reused across paints. It holds the map-coordinate area covered by the link
					// help, and is null whenever no link help is drawn.
					if (_helpRedrawRect == null)
						_helpRedrawRect = new Rectangle();

					switch(loc){
						case 0 : {
							int x= cb.x;
							int y=cb.y + cb.height + 5;
							x= (int)(cb.x + (((cb.width-r1.getWidth())/2.0)));
							_helpRedrawRect.x = x;
							_helpRedrawRect.y = y;
							_helpRedrawRect.width = (int) (r1.getWidth() > r2.getWidth()?
							(r1.getWidth() > r3.getWidth()?r1.getWidth():r3.getWidth()):
							r2.getWidth() > r3.getWidth()?r2.getWidth():r3.getWidth());
							y+=fm.getHeight();
							dc.graphics.drawString(createLinkHelpLine1,x,y);
							x= (int)(cb.x + (((cb.width-r2.getWidth())/2.0)));
							y+=fm.getHeight();
							if (x<_helpRedrawRect.x) _helpRedrawRect.x = x;
							dc.graphics.drawString(createLinkHelpLine2,x,y);
							x= (int)(cb.x + (((cb.width-r3.getWidth())/2.0)));
							y+=fm.getHeight();
							if (x<_helpRedrawRect.x) _helpRedrawRect.x = x;
							dc.graphics.drawString(createLinkHelpLine3,x,y);
							_helpRedrawRect.height = 4 * fm.getHeight();
							_helpRedrawRect.x-=5;
							_helpRedrawRect.width+=10;
							break;
						}
						case 1 :{
							// With nothing selected, only line 1 is shown. With a selection, lines
							// 2 and 3 are shown as a block, vertically centred on the concept.
							if (_vSelectedGraphicalEntitys.isEmpty()){
								int x= cb.x + cb.width + 5;
								int y= (int)(cb.y + (((cb.height-r1.getHeight())/2.0)));
								_helpRedrawRect.x = x;
								_helpRedrawRect.y = y;
								_helpRedrawRect.width = (int) r1.getWidth();
								_helpRedrawRect.height = (int) r1.getHeight();
								// Draw from middle of string
								y+=fm.getMaxAscent();
								dc.graphics.drawString(createLinkHelpLine1,x,y);
							}else{
									int x= cb.x + cb.width + 5;
									// For example, a concept 40 high with lines totalling 26
									// starts the block 7 below the concept's top.
									int y= (int)(cb.y + (((cb.height-(r2.getHeight() + r3.getHeight()))/2.0)));
									_helpRedrawRect.x = x;
									_helpRedrawRect.y = y;
									_helpRedrawRect.width = (int)(r2.getWidth() > r3.getWidth()?r2.getWidth():r3.getWidth());
									_helpRedrawRect.height = (int)(r2.getHeight() + r3.getHeight());
									// Draw from middle of string
									y+=fm.getMaxAscent();
									dc.graphics.drawString(createLinkHelpLine2,x,y);
									y=(int)(y+r2.getHeight());
									dc.graphics.drawString(createLinkHelpLine3,x,y);
								}
							break;
					   }
					}
					
				}
				else
					_helpRedrawRect = null;
			}else{
				_helpRedrawRect = null;
				Rectangle2D r1=fm.getStringBounds(createConceptHelpLine1,g);
				Rectangle2D r2=fm.getStringBounds(createConceptHelpLine2,g);
				Rectangle2D r3=fm.getStringBounds(createConceptHelpLine3,g);
				switch(loc){
					case 0 : case 1 : {
						int x= (int)(vr.x + (((vr.width-r1.getWidth())/2.0)));
						// Centres a three-line block in the view. For example, view height 300 and
						// line height 12 give a top at 132 relative to vr.y.
						int y= (int)(vr.y + (((vr.height-(r1.getHeight()*3))/2.0)));
						// Draw from middle of string
						y+=fm.getAscent();
						dc.graphics.drawString(createConceptHelpLine1,x,y);
						x= (int)(vr.x + (((vr.width-r2.getWidth())/2.0)));
						y+=fm.getHeight();
						dc.graphics.drawString(createConceptHelpLine2,x,y);
						x= (int)(vr.x + (((vr.width-r3.getWidth())/2.0)));
						y+=fm.getHeight();
						dc.graphics.drawString(createConceptHelpLine3,x,y);
						break;
					}
				}
			}
		}
		// Stays null unless the mini toolbar is drawn during this paint.
		_rMiniBarBounds=null; // reset
		// If there is only one graphical entity selected,
		// then show a small Icon-based toolbar above it...
		if (_vSelectedGraphicalEntitys.size()==1 && _txtEditHandler==null){
			GraphicalEntity ge=(GraphicalEntity)_vSelectedGraphicalEntitys.elementAt(0);
			if (ge.isVisible()){
				if (ge instanceof GraphicalNode && _bEnableMiniBar && minibar!=null){
				    // Note, if we are creating a new connection, lets not draw the
				    // miniBar...
				    if (_geNewConnection==null){
						Rectangle r=ge.getBounds(dc);
						_rMiniBarBounds=new Rectangle(0,0,minibar.getIconWidth(),minibar.getIconHeight());
						// Centred 6 above the node. For example, a node at x=100 with width 80 and
						// a bar 40 wide puts the bar at x=120.
						_rMiniBarBounds.x=r.x + (r.width/2) - (_rMiniBarBounds.width/2);
						_rMiniBarBounds.y=r.y - _rMiniBarBounds.height - 6;
						// g is the same object as dc.graphics, so the toolbar and _rMiniBarBounds
						// are in map coordinates.
						g.drawImage(minibar.getImage(),_rMiniBarBounds.x,_rMiniBarBounds.y,dc.imgObserver);
						g.setColor(java.awt.Color.black);
						g.drawRect(_rMiniBarBounds.x-1,
								   _rMiniBarBounds.y-1,
								   _rMiniBarBounds.width+1,
								   _rMiniBarBounds.height+1
								   );
						if (_bAllowResizeNode && !((GraphicalNode)ge).isExpanded() && !((GraphicalNode)ge).getNodeRef().getNodeLocked())
						    ((GraphicalNode)ge).drawResizeNobs(dc);
				    }else if (_bDrawNodeCtrlPts){
						// While a new connection is being created, draw the
						// node's control points instead
				    	ge.drawCtrlPoints(dc);
				    }
				}
				if (ge instanceof GraphicalConnection){
					ge.drawCtrlPoints(dc);
				}
			}
		}
		// Draw the connection being created...
		if (_geNewConnection!=null){
			_geNewConnection.drawEntity(dc);
		}

		//
		// Draw the dragged selected rect, if needed...

		if (bDragSelectionOn && ptDragCurrent!=null && ptDragReference!=null){
			g.setColor(java.awt.Color.black);
			// XOR drawing lets the same rectangle be erased by drawing it again.
			g.setXORMode(java.awt.Color.white);
			Rectangle rSelectionBounds = CoreGraphicsUtils.getRectangleDefinedBy(ptDragReference,ptDragCurrent);
			CoreGraphicsUtils.drawRect(g,
									   rSelectionBounds.x,
									   rSelectionBounds.y,
									   rSelectionBounds.width,
									   rSelectionBounds.height,
									   1.0,3);
		}else if (bDragSelectionOn && pSelectionBounds!=null){
			g.setColor(java.awt.Color.black);
			g.setXORMode(java.awt.Color.white);
			CoreGraphicsUtils.drawPolyline(g,pSelectionBounds.xpoints,pSelectionBounds.ypoints,pSelectionBounds.npoints,1.0,3);
			// Draw a gray line over the "end" of the line...
			g.setColor(java.awt.Color.gray);
			// Closes the lasso from its last point back to its first, in gray so the open end
			// stands out.
			CoreGraphicsUtils.drawLine(g,
									   pSelectionBounds.xpoints[0],
									   pSelectionBounds.ypoints[0],
									   pSelectionBounds.xpoints[pSelectionBounds.npoints-1],
									   pSelectionBounds.ypoints[pSelectionBounds.npoints-1],
									   1.0,3);

			g.setPaintMode();
		}
		// Draw any "check" background repositioning stuff if needed
		Rectangle2D.Double r2d=_gcm.getBackgroundImageBounds2D(dc);
		// Handles grow in map units when zoomed out, so they stay about 6 pixels on screen. For
		// example, scale 0.5 gives 12.
		int ps=6;
		if (_dScaleFactor < 1)
			ps=(int)(ps / _dScaleFactor);
			
		if (bRepositioningBackground && r2d!=null && r2d.width>0 && r2d.height>0){
			Stroke s =dc.graphics.getStroke();
			Color c =dc.graphics.getColor();
			dc.graphics.setStroke(CoreGraphicsUtils.getStroke(1.0,3));
			dc.graphics.setColor(Color.black);
			dc.graphics.setXORMode(Color.white);
			dc.graphics.draw(r2d);
			dc.graphics.setColor(c);
			dc.graphics.setStroke(s);
			dc.graphics.setPaintMode();
			
			// Draw handles
			Rectangle r =new Rectangle(0,0,ps,ps);
			// UpperLeft
			r.x=(int)(r2d.x-ps);
			r.y=(int)(r2d.y-ps);
			dc.graphics.setColor(Color.white);
			dc.graphics.fill(r);
			dc.graphics.setColor(Color.black);
			dc.graphics.draw(r);
			// LowerLeft
			r.x=(int)(r2d.x - ps);
			r.y=(int)(r2d.y + r2d.height);
			dc.graphics.setColor(Color.white);
			dc.graphics.fill(r);
			dc.graphics.setColor(Color.black);
			dc.graphics.draw(r);
			// UpperRight
			r.x=(int)(r2d.x + r2d.width);
			r.y=(int)(r2d.y - ps);
			dc.graphics.setColor(Color.white);
			dc.graphics.fill(r);
			dc.graphics.setColor(Color.black);
			dc.graphics.draw(r);
			// LowerRight
			r.x=(int)(r2d.x + r2d.width);
			r.y=(int)(r2d.y + r2d.height);
			dc.graphics.setColor(Color.white);
			dc.graphics.fill(r);
			dc.graphics.setColor(Color.black);
			dc.graphics.draw(r);
			if (r2d.width>ps){
				// Middle top
				r.x=(int)(r2d.x + (r2d.width/2.0) - 3);
				r.y=(int)(r2d.y - ps);
				dc.graphics.setColor(Color.white);
				dc.graphics.fill(r);
				dc.graphics.setColor(Color.black);
				dc.graphics.draw(r);
				// Middle bottom
				r.y=(int)(r2d.y + r2d.height);
				dc.graphics.setColor(Color.white);
				dc.graphics.fill(r);
				dc.graphics.setColor(Color.black);
				dc.graphics.draw(r);
			}
			if (r2d.height>ps){
				// Left middle
				r.x=(int)(r2d.x - ps);
				r.y=(int)(r2d.y + (r2d.height/2.0) - 3);
				dc.graphics.setColor(Color.white);
				dc.graphics.fill(r);
				dc.graphics.setColor(Color.black);
				dc.graphics.draw(r);
				// Right middle
				r.x=(int)(r2d.x + r2d.width);
				dc.graphics.setColor(Color.white);
				dc.graphics.fill(r);
				dc.graphics.setColor(Color.black);
				dc.graphics.draw(r);
			}
		}else{
			// Null marks that the check and cancel buttons are not on screen.
			_rCheckBounds=null;
			_rCancelBounds=null;
		}
		// From here on, drawing is in component pixels, tied to the visible area rather than the
		// map.
		dc.graphics.scale(1.0/_dScaleFactor,1.0/_dScaleFactor);
		dc.graphics.translate(-_dTransX,-_dTransY);

		Rectangle rVisibleBnds =getBounds();
		if (_scrollpane != null)
			rVisibleBnds=_scrollpane.getViewport().getViewRect();
		
		// The buttons are drawn only inside a scroll pane. _cancel and _check must be loaded by
		// this point.
		if (_scrollpane != null && bRepositioningBackground && r2d!=null && r2d.width>0 && r2d.height>0){
			// Draw a little "check" box...
			Rectangle r =rVisibleBnds;
			if (_rCancelBounds==null) _rCancelBounds=new Rectangle();
			int w=_cancel.getIconWidth() + _check.getIconWidth();
			_rCancelBounds.width=_cancel.getIconWidth();
			_rCancelBounds.height=_cancel.getIconHeight();
			// The check sits immediately left of cancel, and the pair starts 4 pixels in from the
			// visible top-left. For example, two 16-wide icons at r.x=0 give cancel x=20 and check
			// x=4.
			_rCancelBounds.x=r.x + 4 + w - _rCancelBounds.width ;
			_rCancelBounds.y=r.y+4;
			dc.graphics.setColor(Color.white);
			dc.graphics.fill(_rCancelBounds);
			dc.graphics.drawImage(_cancel.getImage(),_rCancelBounds.x,_rCancelBounds.y,dc.imgObserver);
			dc.graphics.setColor(Color.black);
			dc.graphics.draw(_rCancelBounds);

			if (_rCheckBounds==null) _rCheckBounds=new Rectangle();
			_rCheckBounds.width=_check.getIconWidth();
			_rCheckBounds.height=_check.getIconHeight();
			_rCheckBounds.x=_rCancelBounds.x - _rCheckBounds.width;
			_rCheckBounds.y=_rCancelBounds.y;
			dc.graphics.setColor(Color.white);
			dc.graphics.fill(_rCheckBounds);
			dc.graphics.drawImage(_check.getImage(),_rCheckBounds.x,_rCheckBounds.y,dc.imgObserver);
			dc.graphics.setColor(Color.black);
			dc.graphics.draw(_rCheckBounds);
		}
				
		// Draw Header and Footer if needed.
		String _Header=_gcm.getConceptMapRef().getHeaderText();
		String _Footer=_gcm.getConceptMapRef().getFooterText();
		Font f = GraphicalConceptMap._defaultHeaderFont;
		
		// Header and footer are drawn half-transparent. The original composite is restored at the
		// end.
		AlphaComposite transparency = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.5f);
		Composite OrigComposite=dc.graphics.getComposite();
		dc.graphics.setFont(f);
		FontRenderContext frc = dc.graphics.getFontRenderContext();
		dc.graphics.setComposite(transparency);
		double dTransX=rVisibleBnds.getX();
		double dTransY=rVisibleBnds.getY();
		TextLayout tl=null;
		Rectangle2D.Double r2D=new Rectangle2D.Double();
		Rectangle2D r2DTmp=null;
		// A header that is null or only whitespace is skipped.
		if (_Header!=null && _Header.trim().length()>0){
			tl=new TextLayout(_Header,f,frc);
			// Box width comes from the logical highlight. Box height is the tighter glyph outline
			// plus a 0.5 margin on each side.
			r2D.setFrame(tl.getLogicalHighlightShape(0,_Header.length()).getBounds2D());
			r2DTmp=tl.getOutline(null).getBounds2D();
			r2D.y=r2DTmp.getY()-0.5;
			r2D.height=r2DTmp.getHeight()+1;
			r2D.width+=0.5;
			// Baseline sits one box height plus 5 below the top of the visible area, centred
			// horizontally.
			dTransY=rVisibleBnds.getY() + r2D.height + 5;
			// Center....
			dTransX=rVisibleBnds.getCenterX() - r2D.getCenterX();
			dc.graphics.translate(dTransX,dTransY);
			dc.graphics.setColor(Color.white);
			dc.graphics.fill(r2D);
			dc.graphics.setColor(Color.black);
			tl.draw(dc.graphics,0,0);
			dc.graphics.translate(-dTransX,-dTransY);
		}
		if (_Footer!=null && _Footer.trim().length()>0){
			tl=new TextLayout(_Footer,f,frc);
			r2D.setFrame(tl.getLogicalHighlightShape(0,_Footer.length()).getBounds2D());
			r2DTmp=tl.getOutline(null).getBounds2D();
			r2D.y=r2DTmp.getY()-0.5;
			r2D.height=r2DTmp.getHeight()+1;
			r2D.width+=0.5;
			dTransX=rVisibleBnds.getCenterX() - r2D.getCenterX();
			// Baseline sits above the visible bottom by the descent, leading and 5, so descenders
			// stay inside the view.
			dTransY=rVisibleBnds.getY() + rVisibleBnds.getHeight() - tl.getDescent() - tl.getLeading() - 5;
			dc.graphics.translate(dTransX,dTransY);
			dc.graphics.setColor(Color.white);
			dc.graphics.fill(r2D);
			dc.graphics.setColor(Color.black);
			tl.draw(dc.graphics,0,0);
			dc.graphics.translate(-dTransX,-dTransY);
		}
		dc.graphics.setComposite(OrigComposite);
	}
}
