/*
 * Keeps a concept map's propositions in step with its connections by handling map-change events
 * from the core and posting proposition added, deleted and text-modified events back to it. Each
 * Connection carries a transient PROP_REF vector listing the propositions that run through it, and
 * the map carries a transient CMAPCOMP_REF holding the CMapComponent used for outgoing events. The
 * first handled change on a map runs checkAndUpdate, which builds the PROP_REF lists from the
 * propositions already in the map. After that, connectionAdded derives new propositions from the
 * node types at each end of a connection, and connectionDeleted removes the propositions listed on
 * it. initialize must run before addEvtHandlers, because the registration calls go through the
 * stored core.
 */
package nlk.cmap;

import core.base.Core;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.Proposition;
import nlk.event.cmap.CMapBidirectionalValueChangedEvt;
import nlk.event.cmap.CMapConnectionAddedEvt;
import nlk.event.cmap.CMapConnectionDeletedEvt;
import nlk.event.cmap.CMapConnectionDirectionModifiedEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapPropositionAddedEvt;
import nlk.event.cmap.CMapPropositionDeletedEvt;
import nlk.event.cmap.CMapPropositionTextModifiedEvt;
import nlk.event.cmap.CMapReversedConnectionDirectionEvt;
import nlk.event.cmap.CMapVectorOfEntitiesAddedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.CMapComponent;

public class CMapPropositionMod
 implements core.base.Module
 {
  /**
   * Transient key on each Connection whose value is a Vector of the Proposition objects passing
   * through that connection; getPropositionsContaining and connectionDeleted read these lists
   * instead of scanning the map.
   */
  private static final String PROP_REF = "PROP_REF";
  /**
   * Transient key on the ConceptMap holding the CMapComponent that is put on every proposition
   * event this module posts for that map.
   */
  private static final String CMAPCOMP_REF = "CMAPCOMP_REF";

  /**
   * Class.forName throws when the history module class cannot be loaded, and the catch then leaves
   * _recorderModClassName null, so the event handler filters nothing by origin.
   */
  public CMapPropositionMod( ) {
   String mapHistoryModName = "nlk.mapHistory.MapHistoryMod";
   try {
     Class auxClass = Class.forName(mapHistoryModName);
     if(auxClass != null ) {
        _recorderModClassName = mapHistoryModName;
     }
   }
   catch (Exception ex) {
    System.out.println("CMapPropositionMod:: MapHistoryMod NOT FOUND!");
    }

        
  }
  public void addDSInstances( ) throws Exception { }

  public void preliminaryCleanup( ) throws Exception { }



  public void finalCleanup ( ) {}
  public void getFromCore() throws Exception {}
  public void registerDSTypes() throws Exception {}
  public void initCompleted(){}
  /**
   * The core reference stored here is needed by addEvtHandlers and by every method that posts an
   * event, so this must run first.
   */
  public void initialize(Core core)throws Exception 
  { 
    _core=core;
  }

  public boolean okToTerminate ( ) { return true;}
  public void registerPopupTypes() throws Exception {}
  public String getAuthorAddress(){ return "author@mail.example"; }
  public String getDescription(){return "CMapPropositionMod"; }
  public String getName(){ return "CMapPropositionMod"; }
  public String getVersion(){ return "$Revision$"; }
  public void addMenus( )   throws Exception  { }
  /**
   * Structural changes and entity text edits go to handleCMapDSChangedEvt, which receives each of
   * them as a CMapDSChangedEvt, and direction changes go to their own handler; the core is given
   * each handler as a method name string.
   */
  public void addEvtHandlers( )  throws Exception  
  {
   _core.registerForModuleEvt(this,new CMapConnectionAddedEvt(),this, "handleCMapDSChangedEvt",1); 
    
   _core.registerForModuleEvt(this,new CMapConnectionDeletedEvt(),this, "handleCMapDSChangedEvt",1); 

   _core.registerForModuleEvt(this,new CMapVectorOfEntitiesAddedEvt(),this, "handleCMapDSChangedEvt",1); 
    
   _core.registerForModuleEvt(this,new CMapVectorOfEntitiesDeletedEvt(),this, "handleCMapDSChangedEvt",1); 

   _core.registerForModuleEvt(this,new CMapConnectionDirectionModifiedEvt(),
                              this, "handleCMapConnectionDirectionModifiedEvt",
                              2); 

   _core.registerForModuleEvt(this, new CMapEntityTextModifiedEvt(), this,
                              "handleCMapDSChangedEvt",
                              2); 
   }

 /**
  * Implementa el Event handling del CmapPropositionMod.
  * El evento recibido es de alguno de los Broadcast, debe sincronizar las
  * Propositions en las conexiones y en el mapa.
  * @param dsEvt evento broadcast
  */
   public void handleCMapDSChangedEvt(CMapDSChangedEvt dsEvt) {
    // Los eventos que vienen del history se ignoran
    core.base.Module m = dsEvt.getOriginatingModule();
    // Events whose originating module has the same class as the history recorder are dropped, so
    // changes that module makes are not turned into proposition changes a second time.
    if( m!= null ) {
      if ( _recorderModClassName != null && _recorderModClassName.equals(m.getClass().getName())) {
        return;
      }
    }
     // checkAndUpdate runs before the type dispatch, so the map's PROP_REF lists and its
     // CMAPCOMP_REF are in place before any connection is added or deleted below.
     CMapComponent cmc = dsEvt._cmapComp;
     ConceptMap cmap = 
      cmc.getGraphicalConceptMapRef( ).getConceptMapRef( );
     //VERIFICAR si es primera vez que cambia el mapa,es como un regenerar las propositions
     checkAndUpdate(cmc, cmap);
     // Only the first matching event type is handled; for vector events, only the
     // GraphicalConnection members change propositions, and nodes in the vector are skipped.
     if (dsEvt instanceof CMapConnectionAddedEvt) {
      Connection conn =
       ((GraphicalConnection) dsEvt._ge).
       getConnectionRef( );
      this.connectionAdded(conn);
     }
    else if(dsEvt instanceof CMapConnectionDeletedEvt) {
      Connection conn = 
       ((GraphicalConnection) dsEvt._ge).getConnectionRef( );
      this.connectionDeleted(conn, cmap);
     }
    else if (dsEvt instanceof CMapVectorOfEntitiesDeletedEvt) {
      CMapVectorOfEntitiesDeletedEvt evt =(CMapVectorOfEntitiesDeletedEvt)dsEvt;
      if(evt.getEntities()==null)return;
      Enumeration entities =evt.getEntities().elements( );
      while(entities.hasMoreElements( )) {
       GraphicalEntity ge = (GraphicalEntity)entities.nextElement( );
       if(ge instanceof GraphicalConnection) {
        Connection conn = (Connection)ge.getEntityRef( );
        this.connectionDeleted(conn, cmap);
       }
      }
     }
    else if(dsEvt instanceof CMapVectorOfEntitiesAddedEvt) {
      CMapVectorOfEntitiesAddedEvt evt =(CMapVectorOfEntitiesAddedEvt)dsEvt;
      Enumeration entities =evt.getEntities().elements( );
      while(entities.hasMoreElements( )) {
       GraphicalEntity ge = (GraphicalEntity)entities.nextElement( );
       if(ge instanceof GraphicalConnection) {
        Connection conn = (Connection)ge.getEntityRef( );
        this.connectionAdded(conn);
       }
      }
     }
    else if(dsEvt instanceof CMapEntityTextModifiedEvt) {
      // A node's label is part of the text of every proposition that uses it, so each proposition
      // on the node's incoming or outgoing connections is reported as changed.
      Entity ent =dsEvt._ge.getEntityRef( );
      if(ent instanceof Node) {
        Node node = (Node)ent;
        Vector vAux = getPropositionsContaining(node);
        reportPropositionsTextChanged(vAux);
      }
    }
    }
   
   /**
    * Reversal of a linking phrase rebuilds every proposition that passes through it, while
    * reversal of one connection rebuilds only the propositions on that connection; bidirectional
    * changes are only logged.
    */
   public void handleCMapConnectionDirectionModifiedEvt(
    CMapConnectionDirectionModifiedEvt evt)
    {
     CMapComponent cmc = evt._cmapComp;
     if (evt instanceof CMapReversedConnectionDirectionEvt) {
      if (evt._ge instanceof GraphicalLinkingPhrase) {
       LinkingPhrase lp =
        ((GraphicalLinkingPhrase) evt._ge).getLinkingPhraseRef( );
       reversedLinkingPhraseConnectionsDirection(lp, cmc);
      }
      else if (evt._ge instanceof GraphicalConnection) {
       Connection conn =
        ( (GraphicalConnection) evt._ge).getConnectionRef( );
       reversedConnectionDirection(conn, cmc);
      }
      else
       System.out.println(
        "CMapReversedConnectionDirectionEvt UNESPECTED TYPE !!!!!!! ");
     }
     else if (evt instanceof CMapBidirectionalValueChangedEvt) {
      System.out.println(
       "[CMapPropositionMod] CMapBidirectionalValueChangedEvt !!!!!!! [NOT IMPLEMENTED YET ...] <<<<<<");
     }
    }
   
   
   /**
    * Collects the union of the PROP_REF lists on the node's incoming and then outgoing
    * connections, skipping any proposition already collected by equals; for example, if both
    * connections of a concept–phrase–concept proposition touch the node, it appears once.
    * Connections without a list add nothing, so a node with no propositions yields an empty
    * vector.
    */
   protected static Vector getPropositionsContaining(Node node) {
    Vector vAux = new Vector (10, 10);
    Enumeration en = node.getIncomingConnectionRefs( );
    while(en.hasMoreElements( ) ) {
      Connection conn=(Connection)en.nextElement( );
      Vector props=null;
      if ( null != (props = (Vector)conn.getTrans(PROP_REF)) ) {
         for (int i = 0; i < props.size(); i++) {
           Object obj=  props.elementAt(i);
           if ( !vAux.contains(obj) ) {
             vAux.add(obj);
           }
         }
      }
    }

    en = node.getOutgoingConnectionRefs( );
    while(en.hasMoreElements( ) ) {
      Connection conn=(Connection)en.nextElement( );
      Vector props=null;
      if ( null != (props = (Vector)conn.getTrans(PROP_REF)) ) {
         for (int i = 0; i < props.size(); i++) {
           Object obj=  props.elementAt(i);
           if ( !vAux.contains(obj) ) {
             vAux.add(obj);
           }
         }
      }

    }

    return vAux;
   }

   /**
    * Builds a proposition over the same connections in reverse order, so connections [c1, c2, c3]
    * become [c3, c2, c1], and moves the PROP_REF entries on those connections from the old
    * proposition to the new one. It returns null if the Proposition constructor throws.
    */
   protected  static Proposition reverseProposition(Proposition prop) {
    Vector propConns=new Vector( );
    Enumeration en = prop.getConnectionRefs( );
    while(en.hasMoreElements( )) {
      Connection conn = (Connection)en.nextElement( );
      propConns.add(0,conn);

      // The old proposition is taken out of each PROP_REF list in place, so other propositions
      // sharing the list are kept.
      Vector vAux = (Vector) conn.getTrans(PROP_REF);
      if (vAux != null) {
        vAux.remove(prop);
      }
      else {
        // An empty list is stored on any connection that had none, because the second loop reads
        // each list without a null check.
        vAux = new Vector();
        conn.putTrans(PROP_REF, vAux);
      }
    }
 
   try {
       Proposition reversedProp = new Proposition(propConns);
       Enumeration en1 = reversedProp.getConnectionRefs( );
       while(en1.hasMoreElements( )) {
         Connection conn = (Connection)en1.nextElement( );
         Vector vAux = (Vector) conn.getTrans(PROP_REF);

         // The contains check keeps the reversed proposition from being listed twice on a
         // connection that already holds an equal proposition.
         if (!vAux.contains(reversedProp)) {
           vAux.add(reversedProp);
         }
       }
       return reversedProp;
   }
   catch (Exception ex) {
     ex.printStackTrace();
     return null;
   }
  }


   /**
    * Locking on the map keeps the remove-then-add of each proposition from interleaving with the
    * other synchronized updates in this module.
    */
   protected void reversedLinkingPhraseConnectionsDirection(
    LinkingPhrase lphrase,
    CMapComponent cmc) {
     ConceptMap cmap = lphrase.getConceptMapRef( );
     synchronized (cmap)
     {
      // The list is collected before any change, so the loop walks a separate vector while the
      // PROP_REF lists are edited by reverseProposition.
      Vector propsAux=getPropositionsContaining(lphrase);
      Enumeration en=propsAux.elements( );
      while(en.hasMoreElements( ))
      {
       Proposition prop=(Proposition)en.nextElement( );
       try
        {
         // If removal fails, the exception is printed and the reversed proposition is still built
         // and added.
         cmap.removeProposition(prop.getId( ));
         CMapPropositionDeletedEvt evt=new CMapPropositionDeletedEvt( );
         evt._prop = prop;
         evt._cmapComp = cmc;
         try {
         _core.postModuleEvt(evt);
         } catch (Exception ex)
         {
           ex.printStackTrace();
         }
        }
       catch(Exception ex)
        {ex.printStackTrace( );}

       // A null result leaves the old proposition removed from the map with no replacement added.
       Proposition reversedProp=reverseProposition(prop);
       if( reversedProp==null ) continue;

       try
        {
         cmap.addPropositionRef(reversedProp);
         CMapPropositionAddedEvt evt=new CMapPropositionAddedEvt( );
         evt._prop = reversedProp;
         evt._cmapComp = cmc;
         try {
         _core.postModuleEvt(evt);
         } catch (Exception ex)
         {
           ex.printStackTrace();
         }
        }
       catch(Exception ex)
        {ex.printStackTrace( );}
      }
     }
   }

   /**
    * The given component is stored on the map first, so the deleted and added events posted below
    * carry it.
    */
   protected void reversedConnectionDirection(Connection conn,
                                              CMapComponent cmc) {
    ConceptMap cmap = conn.getConceptMapRef();
    cmap.putTrans(CMAPCOMP_REF, cmc);
    synchronized (cmap) {
      // The list has to be read before connectionDeleted, which takes the PROP_REF entry off the
      // connection, or these propositions could not be cleared from the other connections they
      // pass through.
      Vector vAux= (Vector)conn.getTrans(PROP_REF);
      connectionDeleted(conn, cmap); //elimina las PROP_REF de la conexión
      if(vAux!=null) {
        // A copy of the list is what gets removed from each connection's list, so each removeAll
        // uses a vector that is not being edited by that removeAll.
        Vector propsToRemove=(Vector) vAux.clone( );
        Enumeration en = vAux.elements( );
        while( en.hasMoreElements() ) {
          Proposition prop =(Proposition)en.nextElement( );
          Enumeration enConns = prop.getConnectionRefs( );
          while ( enConns.hasMoreElements()) {
            Connection connAux =(Connection) enConns.nextElement( );
            Vector vAux2=(Vector)connAux.getTrans(PROP_REF);
            if( vAux2 != null )
              vAux2.removeAll(propsToRemove);
          }
        }
        // The old propositions are now off the map and off every connection's list, so emptying
        // the vector leaves no reference to them.
        vAux.clear();
      }
      // Derives propositions again from the connection's current end nodes, so the new direction
      // gives new propositions with fresh PROP_REF entries.
      connectionAdded(conn); //arma sus posibles PROP_REF actuales
     }
  }
   
   /**
    * One text-modified event is posted per proposition, each carrying the component stored on that
    * proposition's map; a failed post is printed and the rest are still posted.
    */
   protected void reportPropositionsTextChanged(Vector props) {
    for(int i=0;i<props.size( );i++)
     {
      Proposition prop = (Proposition)props.elementAt(i);
      CMapPropositionTextModifiedEvt evt= new
       CMapPropositionTextModifiedEvt(this);
      evt._prop = prop;
      evt._cmapComp = (CMapComponent) prop.getConceptMapRef().
                                                  getTrans(CMAPCOMP_REF);
      try {
      _core.postModuleEvt(evt);
      }
      catch(Exception ex){ex.printStackTrace( );}
     }
   }
   
   protected void connectionAdded( Connection conn)
    {
     ConceptMap cmap = conn.getConceptMapRef( );
      // The component is read before the lock and may be null if no component has yet been stored
      // on this map.
      CMapComponent cmc = (CMapComponent) cmap.getTrans(CMAPCOMP_REF);
     synchronized(cmap)
     {
      Vector props=getPropositionsForConnection(conn);
      for(int i=0;i<props.size( );i++)
       {
        Proposition prop=(Proposition)props.get(i);
        // Derived propositions already in the map, as judged by containsPropositionRef, are
        // skipped, so adding the same connection again posts no events and adds no list entries.
        if ( ! cmap.containsPropositionRef(prop) )
         {
          try
           {
            cmap.addPropositionRef(prop);
            try
             {
              CMapPropositionAddedEvt evt= new CMapPropositionAddedEvt(this);
              evt._prop = prop;
              evt._cmapComp = cmc;
              _core.postModuleEvt(evt);
             }
            catch(Exception ex){ex.printStackTrace( );}
            //relaciono la proposition con las connections
            Enumeration conns = prop.getConnectionRefs( ) ;
           while( conns.hasMoreElements() )
            {
             Connection connAux =(Connection) conns.nextElement( );
             Vector connPropRefs = (Vector) connAux.getTrans(PROP_REF);
             if (connPropRefs == null) {
               connPropRefs = new Vector();
               connAux.putTrans(PROP_REF, connPropRefs );
             }
             // The new proposition is added to the list of every connection it spans, not just the
             // added one, so deleting any of those connections later removes it.
             connPropRefs.add(prop);
            }
          }
          catch(DuplicateElementXcp ex) {ex.printStackTrace( );}
          catch (InvalidParameterXcp ipex)
          { ipex.printStackTrace( ); }
         }
       }
     }
    }

   /**
    * Removes every proposition listed on the connection from the map and posts a deleted event for
    * each; a connection with no list or an empty list changes nothing and posts nothing.
    */
   protected void connectionDeleted(Connection conn, ConceptMap cmap)
    {
     // Taking the list off with removeTrans also leaves the connection with no PROP_REF entry, so
     // a second call for the same connection returns at once.
     Vector vAux=(Vector)conn.removeTrans(PROP_REF);
     if(vAux==null || vAux.isEmpty() )
      return;

     synchronized(cmap)
     {
      CMapComponent cmc=
       (CMapComponent)cmap.getTrans(CMAPCOMP_REF);
      for(int i=0;i<vAux.size( ); i++)
       {
        Proposition prop=(Proposition)vAux.elementAt(i);
        try
         {
          // A proposition already removed, for example through another of its connections, raises
          // ItemNotFoundXcp, which is ignored, and no event is posted for it.
          cmap.removeProposition(prop.getId( ));
          try
           {
            CMapPropositionDeletedEvt evt=new CMapPropositionDeletedEvt(this);
            evt._prop = prop;
            evt._cmapComp = cmc;
            _core.postModuleEvt(evt);
           }
          catch(Exception ex){ex.printStackTrace( );}
         }
        catch(ItemNotFoundXcp xcp){}
       }
     }
    }

   /**
    * Devuelve un vector de Propositions  para la Connection conn
    * @param conn - Connection
    * @return Vector de Proposition para la Connection recibida
    */
   protected static Vector getPropositionsForConnection(Connection conn)
    {
     // Builds every proposition the connection can belong to from the types of its two end nodes,
     // joining it with paths from the connection trees through a linking phrase; other node types
     // give an empty vector.
     Node firstNode=conn.getFirstNodeRef( );
     Node secondNode=conn.getSecondNodeRef( );
     Vector props=new Vector (10, 10);
     conn.getConceptMapRef( );

     // Concept to concept gives one proposition made of this connection alone.
     if(firstNode instanceof Concept)
      {
       //<concepto>---><concepto>
       if(secondNode instanceof Concept)
        {
         try
          {
           Proposition prop=new Proposition( );
           prop.addConnectionRef(conn);
           props.add(prop);
          }
         catch(InvalidParameterXcp ex){ex.printStackTrace( );}
        }
       else if(secondNode instanceof LinkingPhrase)
        {
         // Concept to linking phrase gives one proposition per outgoing path from the phrase, with
         // this connection placed at the front of the path.
         Vector conns=ConceptMap.getOutgoingConnectionsTreeVector(secondNode);
         for(int i=0;i<conns.size( );i++)
          {
           Vector vAux=(Vector)conns.elementAt(i);
           vAux.add(0,conn);
           try
            {
             Proposition prop=new Proposition(vAux);
             props.add(prop);
            }
           catch(InvalidParameterXcp ex){ex.printStackTrace( );}
          }
        }
      }
     else if(firstNode instanceof LinkingPhrase)
      {
       // From a linking phrase, each incoming path to the phrase is a prefix; to a concept, this
       // connection is appended to each path, giving one proposition per path.
       Vector connsToNode=
        ConceptMap.getIncomingConnectionsTreeVector(firstNode);
       if(secondNode instanceof Concept)
        {
         for(int i=0;i<connsToNode.size( );i++)
          {
           Vector vAux=(Vector)connsToNode.elementAt(i);
           vAux.add(conn);
           try
            {
             Proposition prop=new Proposition(vAux);
             props.add(prop);
            }
           catch(InvalidParameterXcp ex){ex.printStackTrace( );}
          }
        }
       else if(secondNode instanceof LinkingPhrase)
        {
         // Linking phrase to linking phrase pairs every incoming path with every outgoing one, so
         // 2 incoming and 3 outgoing paths give 6 propositions.
         Vector connsFromNode=
          ConceptMap.getOutgoingConnectionsTreeVector(secondNode);
         for(int i=0;i<connsToNode.size( );i++)
          {
           for(int j=0;j<connsFromNode.size( );j++)
            {
             // Each pair is built from its own copy of the incoming path vector, so every
             // proposition holds one path.
             Vector vAux=new Vector((Vector)connsToNode.elementAt(i));
             vAux.add(conn);
             vAux.addAll((Vector)connsFromNode.elementAt(j));
             try
              {
               Proposition prop=new Proposition(vAux);
               props.add(prop);
              }
             catch(InvalidParameterXcp ex){ex.printStackTrace( );}
            }
          }
        }
      }
     return props;
    }
        
   
   /**
    * Prints each proposition's id followed by its node labels, tab-separated, with any run of
    * whitespace in a label collapsed to one space, so a label "big\n  dog" prints as "big dog".
    */
   protected void dumpPropositions(ConceptMap cmap) {
    if( cmap==null )return;
    System.out.println(">>> Proposition List >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    Enumeration en=cmap.getPropositionRefs( );
    while(en.hasMoreElements( )) {
      Proposition prop=(Proposition)en.nextElement( );
      Node nodeList[] = prop.getNodes();
      StringBuffer sb = new StringBuffer(prop.getId().toString() +"\t[");
      for (int i = 0; i < nodeList.length; i++) {
        if(i!=0) sb.append("\t");
        sb.append(nodeList[i].getLabel().replaceAll("\\s+"," "));
      }
      sb.append("]");
      System.out.println(sb.toString());
    }
    System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    
   }
  
   /**
    * Registra una sola vez en cada Connection las Propositions del mapa.
    * @param cmc CMapComponent
    * @param cmap ConceptMap
    */
   private void checkAndUpdate(CMapComponent cmc, ConceptMap cmap ) {
    // The marker key holds a Date once the map has been processed, so later events for the same
    // map return here and leave the component stored on the first call.
    String key = "CMapPropositionMod_Map_Updated";
    if( cmap.getTrans(key)!= null){
      return;
    }
    // Stored here as well, so events posted by connectionAdded and connectionDeleted have a
    // component from the first handled change on.
    cmap.putTrans( CMAPCOMP_REF, cmc);
    Enumeration mapProps= cmap.getPropositionRefs();
    while( mapProps.hasMoreElements() ){
      Proposition prop =(Proposition)mapProps.nextElement();
      Enumeration conns = prop.getConnectionRefs();
      while(conns.hasMoreElements() ){
        Connection conn =(Connection)conns.nextElement();
        Vector connPropRefs = (Vector) conn.getTrans(PROP_REF);
        if (connPropRefs == null) {
          connPropRefs = new Vector();
          conn.putTrans(PROP_REF, connPropRefs );
        }
        // Appended without a duplicate check; the one-time marker keeps this loop from running
        // twice on the same map.
        connPropRefs.add(prop);
      }
    }
    //This map has been updated
    cmap.putTrans( key,  new Date());
   }

  /**
   * Class name of the history module when it could be loaded; null means no events are skipped by
   * origin.
   */
  private String _recorderModClassName =null;
  private static boolean _debug = true;
  /**
   * Set by initialize and used to register handlers and to post every proposition event.
   */
  private Core _core = null;

}
