/*
 * Carries one message for the lint window's error list, with the graphical node and map component
 * to select on double-click; both are null for the "No errors found" entry.
 */
package nlk.code.lint;

import nlk.base.GraphicalNode;
import nlk.util.CMapComponent;

public class ConstructionError {
    private String error;
    private GraphicalNode gn;
    private CMapComponent cmc;

    public ConstructionError(String _error, GraphicalNode gn, CMapComponent cmc) {
        this.error    = _error;
        this.gn       = gn;
        this.cmc      = cmc;
    }

    public CMapComponent getCMC() { return this.cmc; }
    public void setCMC(CMapComponent cmc) { this.cmc = cmc; } 
    public String getError() { return this.error; }
    public void setError(String error) { this.error=error; }
    public GraphicalNode getGN() { return this.gn; }
    public void setGn(GraphicalNode gn) { this.gn=gn; }
}
