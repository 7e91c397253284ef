package nlk.util;

import javax.swing.JComponent;

/**
 * A layer of a LayerManagerComponent: a component drawn over the layers below it, at the same
 * place and size.
 */
public class LayerComponent extends JComponent {
}
