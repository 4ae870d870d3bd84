/*
 * Receives the Effect of a clicked grid cell, typed as Object.
 */
package sa.belvenex.grid;

public interface GridCellClickable {
    void onClick(Object object);
}
