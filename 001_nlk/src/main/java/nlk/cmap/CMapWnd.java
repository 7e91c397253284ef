package nlk.cmap;

import core.base.Core;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import nlk.cmapSidePanel.CMapSidePanel;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.LayerManagerComponent;

/**
 * The window of one concept map: the map's layers in a scroll pane, with the side panel on the
 * left and a bottom area below the map that other modules may fill.
 */
public class CMapWnd extends ResourceWnd implements CMapComponentWndInterface
{
	/**
	 * The map component in focus; it stays null until setLayerManger first finds one.
	 */
	public CMapComponent _cmc = null;

	protected JScrollPane _scrollPane = new JScrollPane();
	protected CMapSidePanel _sidePanel = new CMapSidePanel();
	/**
	 * The bottom part of this split starts empty (null), for other modules to fill.
	 */
	protected JSplitPane _botSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _scrollPane, null);
	protected JSplitPane _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _sidePanel, _botSplitPane);

	public CMapWnd(Core core)
	{
		super(core);
		// All extra height goes to the map, so the bottom area keeps its size when the window
		// grows.
		_botSplitPane.setResizeWeight(1.0);
		_splitPane.setBorder(null);
		getContentPane().add(_splitPane, BorderLayout.CENTER);
		setSize(800, 600);
	}

	public static String getStaticWndType()
	{
		return "CMapWnd";
	}

	/**
	 * Shows the layers in the scroll pane and takes the map component among them as the one in
	 * focus. The side panel is announced once, when the window first gets its map.
	 */
	public void setLayerManger(LayerManagerComponent lmc)
	{
		_scrollPane.setViewportView(lmc);

		// Read before the loop below, because the loop sets _cmc.
		boolean bFirst = (_cmc == null);
		Component[] layers = lmc.getComponents();
		for (int i = 0; i < layers.length; i++)
		{
			// If several layers are map components, the last one found is kept.
			if (layers[i] instanceof CMapComponent)
				_cmc = (CMapComponent)layers[i];
		}
		_cmc.setContainingCoreWnd(this);
		_cmc.setContainingScrollPane(_scrollPane);

		if (bFirst)
		{
			CMapSidePanelCreatedEvt e = new CMapSidePanelCreatedEvt();
			e._ownerCMapWnd = this;
			try
			{
				// A failing listener is only printed, so the window still keeps its layers.
				_core.postModuleEvt(e);
			}
			catch (Exception xcp)
			{
				xcp.printStackTrace();
			}
		}
	}

	public CMapComponent getCMapComponentInFocus()
	{
		return _cmc;
	}

	public JSplitPane getSplitPane()
	{
		return _splitPane;
	}

	public JSplitPane getBotSplitPane()
	{
		return _botSplitPane;
	}

	public CMapSidePanel getSidePanel()
	{
		return _sidePanel;
	}
}
