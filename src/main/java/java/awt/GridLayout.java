package java.awt;

import java.io.Serializable;

/**
 * GridLayout is a layout manager that arranges components in an
 * equally-sized grid.
 * GridLayout places its components into a rectangular grid, which is divided
 * into equally-sized rectangles. A single component occupies at most one such
 * "cell" of the grid. Both rows and columns can be stated, if both are stated
 * - rows are used and number of columns is not used.
 */
public class GridLayout implements LayoutManager, Serializable {
    
    /**
     * Version Id for serializable algorithm to make it interoperatable
     */
    static final long serialVersionUID = -7411804673224730901L;
    
    /**
     * rows wins over cols: when rows > 0 the column count comes from the component count and cols
     * is not used.
     */
    private int cols, rows, hgap, vgap;
    
    /**
     * Creates a grid layout with the specified rows, columns, horizontal gap
     * and vertical gap.
     * 
     * @param rows number of rows
     * @param cols number of columns
     * @param hgap horizontal gap
     * @param vgap vertical gap
     */
    public GridLayout(int rows, int cols, int hgap, int vgap) {
        // With both counts zero there is no grid dimension to derive the other from, so this pair
        // is rejected.
        if (rows == 0 && cols == 0)
            throw new IllegalArgumentException("illegal rows and cols"); //$NON-NLS-1$
        this.rows = rows;
        this.cols = cols;
        this.hgap = hgap;
        this.vgap = vgap;
    }
    
    /**
     * Creates a grid layout with the specified number of rows and columns.
     * 
     * @param rows number of rows
     * @param cols number of columns
     */
    public GridLayout(int rows, int cols) {
    	this(rows, cols, 0, 0);
    }
    
    /**
     * Creates a grid layout with one row and any number of columns (0 columns.)
     */
    public GridLayout() {
    	// One row and no fixed column count, so every component is placed side by side in a single
    	// row.
    	this(1, 0);
    }
    
    /**
     * Returns layout size
     */
    private Dimension getLayoutSize(Container container, boolean min) {
    	Insets insets = container.getInsets();
        int componentHeight = 0;
        int componentWidth = 0;
    	int components = container.getComponentCount();
    	// Find the largest component size
    	for (int i = 0; i < components; i++) {
    		Component component = container.getComponent(i);
            // get the minimum or preferred size for the component
            Dimension dim = min ? component.getMinimumSize() : component.getPreferredSize();
            // Every cell takes the largest width and the largest height found, so one big
            // component enlarges all cells.
            componentWidth = Math.max(componentWidth, dim.width);
            componentHeight = Math.max(componentHeight, dim.height);
    	}
    	// With no components both sizes stay 0, so the result is just the insets.
    	int rowCount, colCount;
        if (components == 0)
            // an empty container is sized as a single cell
            rowCount = colCount = 1;
        else if (rows > 0) {
            // Ceiling division, e.g. 7 components in 3 rows gives 7/3 + 1 = 3.
            rowCount = components / rows + ((components % rows == 0) ? 0 : 1);
            colCount = rows;
        } else {
            // rowCount is the number of cells along a row and colCount along a column.
            rowCount = cols;
            colCount = components / cols + ((components % cols == 0) ? 0 : 1);
        }
    	return new Dimension(insets.left + insets.right + componentWidth * rowCount +
        hgap * (rowCount - 1), insets.top + insets.bottom + componentHeight * colCount + vgap *
        (colCount - 1));
    }
    
    /**
     * Returns the number of rows.
     * 
     * @return the number if rows
     */
    public int getRows() {
        return rows;
    }
    
    /**
     * Sets the number of rows to the parameter number.
     * 
     * @param rows the number of rows
     */
    public void setRows(int rows) {
        if (rows == 0 && cols == 0)
            throw new IllegalArgumentException("illegal rows and cols"); //$NON-NLS-1$
        this.rows = rows;
    }
    
    /**
     * Returns the number of columns.
     * 
     * @return the number if columns
     */
    public int getColumns() {
        return cols;
    }
    
    /**
     * Sets the number of columns to the parameter number.
     * 
     * @param cols the number of columns
     */
    public void setColumns(int cols) {
        if (rows == 0 && cols == 0)
            throw new IllegalArgumentException("illegal rows and cols"); //$NON-NLS-1$
        this.cols = cols;
    }
    
    /**
     * Returns the horizontal gap.
     * 
     * @return the horizontal gap
     */
    public int getHgap() {
        return hgap;
    }
    
    /**
     * Sets the horizontal gap.
     * 
     * @param hgap the gap between columns
     */
    public void setHgap(int hgap) {
        this.hgap = hgap;
    }
    
    /**
     * Returns the vertical gap.
     * 
     * @return the vertical gap
     */
    public int getVgap() {
        return vgap;
    }
    
    /**
     * Sets the vertical gap.
     * 
     * @param vgap the gap between rows
     */
    public void setVgap(int vgap) {
        this.vgap = vgap;
    }
    
    /**
     * Returns a string representation of this grid layout's values
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.getClass().getName()).append(": ").append("[cols=")
                .append(cols).append(", rows=").append(rows)
                .append(", hgap=").append(hgap).append(", vgap=")
                .append(vgap).append(']');
        return buffer.toString();
    }

    /**
     * Has no effect, since this layout manager does not use a per-component
     * string.
     */
    public void addLayoutComponent(String string, Component component) {
    }
    
    /**
     * Lays out the specified container using this layout.
     * This method reshapes the components in the specified target
     * container to satisfy the constraints of this
     * <code>GridLayout</code> object.
     * <p>
     * 
     * @param container the specified component being laid out.
     * @see Container
     */
    public void layoutContainer(Container container) {
    	int counter = container.getComponentCount();
    	// An empty container has nothing to place.
    	if (counter == 0)
    		return;
    	Dimension size = container.getSize();
    	int		W, H ;	// width and height of grid
    	Insets insets = container.getInsets();
    	if (rows > 0) {
    		// Ceiling division: 7 components with rows = 3 gives 3 columns, and the last column is
    		// only partly filled.
    		W = counter / rows + (counter % rows != 0 ? 1 : 0);
    		H = rows;
    	} else if (cols > 0) {
    		W = cols;
    		H = counter / cols + (counter % cols != 0 ? 1 : 0);
    	} else return;
    	// Space left after insets and gaps is split evenly and the remainder is dropped, e.g.
    	// width 100, hgap 5, 3 columns: (100 - 10) / 3 = 30.
    	int wpiece = (size.width - insets.left - insets.right - hgap * (W - 1)) / W;
    	int hpiece = (size.height - insets.top - insets.bottom - vgap * (H - 1)) / H;
    	int	n = 0;
    	int y = insets.top;
    	// Cells are filled row by row, left to right, in component order.
    	for (int j = 0; j < H; ++j) {
    		int x = insets.left;
    		for (int i = 0; i < W; ++i) {
     			Component component = container.getComponent(n++);
    			component.setBoundsImpl(x, y, wpiece, hpiece, false);
    			x += wpiece + hgap;
    			// Stops as soon as every component is placed, so a short last row leaves later
    			// cells empty.
    			if (n >= counter)
    				return;
    		}
    		y += hpiece + vgap;
    	}
    }
    
    /**
     * Determines the minimum size of the container argument using this
     * grid layout manager.
     * 
     * @param container The specified component being laid out
     * @return the minimum layout size
     * @see Container
     * @see GridLayout#preferredLayoutSize
     */
    public Dimension minimumLayoutSize(Container container) {
    	return getLayoutSize(container, true);
    }
    
    /**
     * Determines the preferred size of the container argument using
     * this grid layout manager.
     * For example, if the grid is five columns wide by three rows high, 
     * and the maximum preferred width of all components in the container is 
     * 50 and the maximum preferred height is 100, then the returned 
     * preferred size of this <code>GridLayout</code> is (250, 300). 
     * 
     * @param container The specified component, such as a container, 
     *                  being laid out
     * @return the preferred layout size
     * @see Container
     * @see GridLayout#minimumLayoutSize
     */
    public Dimension preferredLayoutSize(Container container) {
        return getLayoutSize(container, false);
	}
    
    public void removeLayoutComponent(Component component) {
	}
}
