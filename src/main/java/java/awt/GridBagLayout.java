/*
 * Sizes and places a container's children on a grid of columns and rows, using a stored
 * constraints copy per component. GetLayoutInfo does two passes: it first assigns each component a
 * cell position and span, resolving relative positions and remainder spans. It then sizes columns
 * and rows from the minimum or preferred sizes of visible components, spreads multi-cell sizes and
 * weights, and merges in the public overrides. ArrangeGrid gives leftover or missing space to
 * weighted columns and rows, builds each component's cell rectangle, narrows it with
 * AdjustForGravity and sets its bounds, then keeps the grid in layoutInfo for the query methods.
 * The stored constraints are shared state: placement writes tempX, tempY, tempWidth, tempHeight,
 * minWidth and minHeight into them, and ArrangeGrid reads those back in the same call.
 */
package java.awt;

import java.io.Serializable;
import java.util.Hashtable;

public class GridBagLayout implements LayoutManager2, Serializable {
  /**
   * Maps each Component to its own constraints object; every read and write below locks on this
   * table itself.
   */
  protected Hashtable comptable = new Hashtable();
  /**
   * Template that is cloned for components given null or String constraints; it is never stored in
   * the table itself.
   */
  protected GridBagConstraints defaultConstraints = new GridBagConstraints();
  /**
   * Optional lower bounds: when non-null, each entry raises the matching computed column width,
   * and a longer array adds columns (see mergeOverrideValues).
   */
  public int[] columnWidths;
  public int[] rowHeights;
  /**
   * Optional lower bounds for weights, applied only up to the merged column or row count; extra
   * entries are dropped.
   */
  public double[] columnWeights;
  public double[] rowWeights;
  /**
   * Grid kept by the last ArrangeGrid; it stays null until the first layout and is not updated by
   * the size queries.
   */
  GridBagLayoutInfo layoutInfo;
  static final long serialVersionUID = 8838754796412211005L;
  /**
   * Selects whether GetLayoutInfo measures getMinimumSize or getPreferredSize.
   */
  protected static final int MINSIZE = 1;
  protected static final int PREFERREDSIZE = 2;
  /**
   * Length of the rowLast and colLast scratch arrays in GetLayoutInfo, which bounds the row and
   * column indices that placement can record.
   */
  protected static final int MAXGRIDSIZE = 512;

  /**
   * Stores a clone rather than the caller's object, replacing any earlier entry, so later edits by
   * the caller do not reach the layout and the temp fields written during layout land on the
   * stored copy.
   */
  public void setConstraints(Component comp, GridBagConstraints constraints) {
    synchronized (this.comptable) {
      if (constraints == null) {
        // A null stores a copy of the defaults, so each component keeps its own temp fields.
        this.comptable.put(comp, (GridBagConstraints)this.defaultConstraints.clone());
      } else {
        this.comptable.put(comp, (GridBagConstraints)constraints.clone());
      }
    } 
  }
  
  /**
   * Returns a copy, so edits take effect only when passed back to setConstraints; for an unknown
   * component it returns a copy of the defaults without storing anything, unlike
   * lookupConstraints.
   */
  public GridBagConstraints getConstraints(Component comp) {
    synchronized (this.comptable) {
      if (this.comptable.containsKey(comp))
        return (GridBagConstraints)((GridBagConstraints)this.comptable.get(comp)).clone(); 
      return (GridBagConstraints)this.defaultConstraints.clone();
    } 
  }
  
  /**
   * Returns the same Point object held in layoutInfo, not a copy; before any layout it returns a
   * new (0, 0).
   */
  public Point getLayoutOrigin() { return (this.layoutInfo != null) ? this.layoutInfo.origin : new Point(0, 0); }
  
  /**
   * The inner arrays are the ones held in layoutInfo, so writing into them changes the kept grid.
   */
  public int[][] getLayoutDimensions() { return (this.layoutInfo == null) ? null : new int[][] { this.layoutInfo.columnWidths, this.layoutInfo.rowHeights }; }
  
  public double[][] getLayoutWeights() { return (this.layoutInfo == null) ? null : new double[][] { this.layoutInfo.columnWeights, this.layoutInfo.rowWeights }; }
  
  /**
   * Walks the columns from the origin, adding widths until the running edge passes x. With origin
   * x 10 and widths {30,40}, x 45 gives column 1, any x left of 40 gives 0, and x 90 gives 2, one
   * past the last column; rows work the same way.
   */
  public Point location(int x, int y) {
    int col = 0;
    int row = 0;
    if (this.layoutInfo != null) {
      int offset;
      for (offset = this.layoutInfo.origin.x, col = 0; col < this.layoutInfo.columnWidths.length; 
        col++) {
        offset += this.layoutInfo.columnWidths[col];
        if (offset > x)
          break; 
      } 
      for (offset = this.layoutInfo.origin.y, row = 0; row < this.layoutInfo.rowHeights.length; row++) {
        offset += this.layoutInfo.rowHeights[row];
        if (offset > y)
          break; 
      } 
    } 
    return new Point(col, row);
  }
  
  /**
   * Shrinks the cell rectangle to the component's box. BOTH fills the cell less its insets.
   * HORIZONTAL and VERTICAL fill one axis and cap the other at the component's minimum. Any other
   * fill caps both. An anchor outside CENTER..NORTHWEST matches no case, so the box keeps the
   * cell's origin.
   */
  protected void AdjustForGravity(GridBagConstraints constraints, Rectangle rect) {
    int extent;
    switch (constraints.fill) {
      case GridBagConstraints.BOTH:
        rect.x += constraints.insets.left;
        rect.y += constraints.insets.top;
        rect.width -= constraints.insets.left + constraints.insets.right;
        rect.height -= constraints.insets.top + constraints.insets.bottom;
        return;
      case GridBagConstraints.HORIZONTAL:
        rect.x += constraints.insets.left;
        rect.width -= constraints.insets.left + constraints.insets.right;
        // The cap uses the whole cell height rather than the height less insets; minHeight is the
        // measured size plus ipady from the last GetLayoutInfo pass.
        extent = Math.min(rect.height, constraints.minHeight);
        switch (constraints.anchor) {
          case GridBagConstraints.CENTER:
          case GridBagConstraints.EAST:
          case GridBagConstraints.WEST:
            // Centers within the cell less its insets. With height 50, insets 5 and 5, and extent
            // 20, y moves by 5 + (50-5-5-20)/2 = 15.
            rect.y += constraints.insets.top + (rect.height - constraints.insets.top - constraints.insets.bottom - extent) / 2;
            break;
          case GridBagConstraints.NORTH:
          case GridBagConstraints.NORTHEAST:
          case GridBagConstraints.NORTHWEST:
            rect.y += constraints.insets.top;
            break;
          case GridBagConstraints.SOUTHEAST:
          case GridBagConstraints.SOUTH:
          case GridBagConstraints.SOUTHWEST:
            // Bottom anchoring puts the box's lower edge at the inset: with height 50, bottom
            // inset 5 and extent 20, y moves by 25.
            rect.y += rect.height - constraints.insets.bottom - extent;
            break;
        } 
        rect.height = extent;
        return;
      case GridBagConstraints.VERTICAL:
        rect.y += constraints.insets.top;
        rect.height -= constraints.insets.top + constraints.insets.bottom;
        extent = Math.min(rect.width, constraints.minWidth);
        switch (constraints.anchor) {
          case GridBagConstraints.CENTER:
          case GridBagConstraints.NORTH:
          case GridBagConstraints.SOUTH:
            // Centers horizontally inside the insets, mirroring the HORIZONTAL case with width in
            // place of height.
            rect.x += constraints.insets.left + (rect.width - constraints.insets.left - constraints.insets.right - extent) / 2;
            break;
          case GridBagConstraints.NORTHEAST:
          case GridBagConstraints.EAST:
          case GridBagConstraints.SOUTHEAST:
            rect.x += rect.width - constraints.insets.right - extent;
            break;
          case GridBagConstraints.SOUTHWEST:
          case GridBagConstraints.WEST:
          case GridBagConstraints.NORTHWEST:
            rect.x += constraints.insets.left;
            break;
        } 
        rect.width = extent;
        return;
    } 
    // With no fill, both axes are capped by the component's minimum size, and the anchor sets both
    // the x and the y offset.
    int widthExtent = Math.min(rect.width, constraints.minWidth);
    extent = Math.min(rect.height, constraints.minHeight);
    switch (constraints.anchor) {
      case GridBagConstraints.CENTER:
        rect.x += constraints.insets.left + (rect.width - constraints.insets.left - constraints.insets.right - widthExtent) / 2;
        rect.y += constraints.insets.top + (rect.height - constraints.insets.top - constraints.insets.bottom - extent) / 2;
        break;
      case GridBagConstraints.NORTH:
        rect.x += constraints.insets.left + (rect.width - constraints.insets.left - constraints.insets.right - widthExtent) / 2;
        rect.y += constraints.insets.top;
        break;
      case GridBagConstraints.NORTHEAST:
        rect.x += rect.width - constraints.insets.right - widthExtent;
        rect.y += constraints.insets.top;
        break;
      case GridBagConstraints.EAST:
        rect.x += rect.width - constraints.insets.right - widthExtent;
        rect.y += constraints.insets.top + (rect.height - constraints.insets.top - constraints.insets.bottom - extent) / 2;
        break;
      case GridBagConstraints.SOUTHEAST:
        rect.x += rect.width - constraints.insets.right - widthExtent;
        rect.y += rect.height - constraints.insets.bottom - extent;
        break;
      case GridBagConstraints.SOUTH:
        rect.x += constraints.insets.left + (rect.width - constraints.insets.left - constraints.insets.right - widthExtent) / 2;
        rect.y += rect.height - constraints.insets.bottom - extent;
        break;
      case GridBagConstraints.SOUTHWEST:
        rect.x += constraints.insets.left;
        rect.y += rect.height - constraints.insets.bottom - extent;
        break;
      case GridBagConstraints.WEST:
        rect.x += constraints.insets.left;
        rect.y += constraints.insets.top + (rect.height - constraints.insets.top - constraints.insets.bottom - extent) / 2;
        break;
      case GridBagConstraints.NORTHWEST:
        rect.x += constraints.insets.left;
        rect.y += constraints.insets.top;
        break;
    } 
    rect.width = widthExtent;
    rect.height = extent;
  }
  
  /**
   * Reached through layoutContainer; it recomputes the grid from preferred sizes on every call,
   * and with no components it returns before layoutInfo is touched.
   */
  protected void ArrangeGrid(Container parent) {
    GridBagLayoutInfo info = GetLayoutInfo(parent, PREFERREDSIZE);
    if (info == null)
      return; 
    Dimension size = parent.getSize();
    Insets insets = parent.getInsets();
    int[] widths = info.columnWidths;
    int[] heights = info.rowHeights;
    int totalWidth = totalInt(info.columnWidths);
    int totalHeight = totalInt(info.rowHeights);
    int availWidth = size.width - insets.left - insets.right;
    int availHeight = size.height - insets.top - insets.bottom;
    // The difference is negative when the container is smaller than the preferred grid; weighted
    // columns then shrink, and unweighted grids shift their origin left or up by half the
    // overflow.
    int diffWidth = availWidth - totalWidth;
    int diffHeight = availHeight - totalHeight;
    double weightX = totalDouble(info.columnWeights);
    double weightY = totalDouble(info.rowWeights);
    info.origin = new Point(insets.left, insets.top);
    // With no weight the grid is centered: an available width of 300 and a total of 200 move
    // origin x right by 50.
    if (weightX == 0.0D) {
      info.origin.x += diffWidth / 2;
    } else if (diffWidth != 0) {
      for (int col = 0; col < widths.length; col++)
        widths[col] = (int)(widths[col] + info.columnWeights[col] / weightX * diffWidth); 
    } 
    if (weightY == 0.0D) {
      info.origin.y += diffHeight / 2;
    } else if (diffHeight != 0) {
      for (int row = 0; row < heights.length; row++)
        heights[row] = (int)(heights[row] + info.rowWeights[row] / weightY * diffHeight); 
    } 
    int componentCount = parent.getComponentCount();
    Rectangle rectangle = new Rectangle();
    // Every component is placed, including invisible ones, using the temp fields GetLayoutInfo
    // just wrote: x is the origin plus the widths before tempX, and width sums the spanned
    // columns.
    for (int index = 0; index < componentCount; index++) {
      Component component = parent.getComponent(index);
      GridBagConstraints constraints = lookupConstraints(component);
      rectangle.x = info.origin.x;
      int cell;
      for (cell = 0; cell < constraints.tempX; cell++)
        rectangle.x += widths[cell]; 
      rectangle.y = info.origin.y;
      for (cell = 0; cell < constraints.tempY; cell++)
        rectangle.y += heights[cell]; 
      rectangle.width = 0;
      for (cell = constraints.tempX; cell < constraints.tempX + constraints.tempWidth; cell++)
        rectangle.width += widths[cell]; 
      rectangle.height = 0;
      for (cell = constraints.tempY; cell < constraints.tempY + constraints.tempHeight; cell++)
        rectangle.height += heights[cell]; 
      AdjustForGravity(constraints, rectangle);
      component.setBoundsImpl(rectangle.x, rectangle.y, rectangle.width, rectangle.height, false);
    } 
    // Kept only after all components have their bounds, so the query methods see the grid actually
    // used.
    this.layoutInfo = info;
  }
  
  /**
   * Sums the half-open range from..to-1; an empty range gives 0.
   */
  private double totalDouble(double[] values, int from, int to) {
    double sum = 0.0D;
    for (int index = from; index < to; index++)
      sum += values[index]; 
    return sum;
  }
  
  private double totalDouble(double[] values) { return totalDouble(values, 0, values.length); }
  
  private int totalInt(int[] values, int from, int to) {
    int sum = 0;
    for (int index = from; index < to; index++)
      sum += values[index]; 
    return sum;
  }
  
  private int totalInt(int[] values) { return totalInt(values, 0, values.length); }
  
  /**
   * Returns null when the container has no children, which makes ArrangeGrid skip and GetMinSize
   * report only the insets.
   */
  private GridBagLayoutInfo GetLayoutInfo(Container parent, int sizeType) {
    int componentCount = parent.getComponentCount();
    if (componentCount == 0)
      return null; 
    GridBagLayoutInfo info = new GridBagLayoutInfo();
    // last constraints placed in each row and in each column
    GridBagConstraints[] rowLast = new GridBagConstraints[MAXGRIDSIZE];
    // Constraints that were placed last in each column; used by relative-y placement and to close
    // columns.
    GridBagConstraints[] colLast = new GridBagConstraints[MAXGRIDSIZE];
    int columnCount = 0;
    int rowCount = 0;
    int index;
    for (index = 0; index < componentCount; index++) {
      GridBagConstraints constraints = lookupConstraints(parent.getComponent(index));
      // Temp fields start as the requested values, so RELATIVE (-1) and REMAINDER (0) stay encoded
      // until they are resolved below or in the size pass.
      constraints.tempX = constraints.gridx;
      constraints.tempY = constraints.gridy;
      constraints.tempWidth = constraints.gridwidth;
      constraints.tempHeight = constraints.gridheight;
      GridBagConstraints last = null;
      int start;
      int pos;
      if (constraints.gridx == GridBagConstraints.RELATIVE) {
        // relative x: find the first row where the component fits
        start = (constraints.gridy == GridBagConstraints.RELATIVE) ? 0 : constraints.tempY;
        // A row fits if it is not closed by a REMAINDER-width component, and every further row the
        // component would cover (tempHeight rows, or all rows when gridheight is negative) ends
        // its contents no later than this row's last. When no row fits, pos ends at rowCount,
        // meaning a new row.
        for (pos = start; pos < rowCount; pos++) {
          last = rowLast[pos];
          if (last == null || last.gridwidth != GridBagConstraints.REMAINDER) {
            int end = pos + ((constraints.gridheight < 0) ? rowCount : constraints.tempHeight);
            int scan;
            for (scan = pos + 1; scan < end && (
              rowLast[scan] == null || (rowLast[scan].tempX + (rowLast[scan]).tempWidth <= ((last == null) ? 0 : last.tempX + last.tempWidth))); scan++);
            if (scan >= end)
              break; 
          } 
        } 
        // For a new row, the search scans columns from the right for one closed by a
        // REMAINDER-height component, or for a RELATIVE-height one when this component has
        // REMAINDER height; that column's last sets tempX.
        if (pos == rowCount) {
          last = null;
          for (int col = columnCount - 1; col >= 0; col--) {
            if (colLast[col] != null) {
              if (colLast[col].gridheight == GridBagConstraints.REMAINDER) {
                last = colLast[col];
                break;
              } 
              if (colLast[col].gridheight == GridBagConstraints.RELATIVE && constraints.gridheight == GridBagConstraints.REMAINDER) {
                last = colLast[col];
                break;
              } 
            } 
          } 
        } 
        // If last has gridwidth -1, tempX stays at gridx, which is -1. The gridwidth 0 handling
        // below and in the size pass maps -1 to the last column.
        if (last == null) {
          constraints.tempX = 0;
        } else if (last.gridwidth != GridBagConstraints.RELATIVE) {
          // A REMAINDER-height component under a RELATIVE-height one shares its column, so it
          // takes last's x instead of starting to the right of it.
          if (last.gridheight == GridBagConstraints.RELATIVE && constraints.gridheight == GridBagConstraints.REMAINDER) {
            constraints.tempX = last.tempX;
          } else {
            constraints.tempX = last.tempX + last.tempWidth;
          } 
        } 
        // Takes the found row, which is rowCount when a new row is started.
        if (constraints.gridy == GridBagConstraints.RELATIVE)
          constraints.tempY = pos; 
      } else if (constraints.gridy == GridBagConstraints.RELATIVE) {
        // relative y: find the first column where the component fits
        start = constraints.tempX;
        for (pos = start; pos < columnCount; pos++) {
          last = colLast[pos];
          if (last == null || last.gridheight != GridBagConstraints.REMAINDER) {
            int end = pos + ((constraints.gridwidth < 0) ? columnCount : constraints.tempWidth);
            int scan;
            for (scan = pos + 1; scan < end && (
              colLast[scan] == null || (colLast[scan].tempY + (colLast[scan]).tempHeight <= ((last == null) ? 0 : last.tempY + last.tempHeight))); scan++);
            if (scan >= end)
              break; 
          } 
        } 
        // Mirrors the new-row case: the search scans rows from the bottom for one that closes the
        // grid vertically.
        if (pos == columnCount) {
          last = null;
          for (int row = rowCount - 1; row >= 0; row--) {
            if (rowLast[row] != null) {
              if (rowLast[row].gridwidth == GridBagConstraints.REMAINDER) {
                last = rowLast[row];
                break;
              } 
              if (rowLast[row].gridwidth == GridBagConstraints.RELATIVE && constraints.gridwidth == GridBagConstraints.REMAINDER) {
                last = rowLast[row];
                break;
              } 
            } 
          } 
        } 
        if (last == null) {
          constraints.tempY = 0;
        } else if (last.gridheight != GridBagConstraints.RELATIVE) {
          // A REMAINDER-width component after a RELATIVE-width one shares its row, so it takes
          // last's y.
          if (last.gridwidth == GridBagConstraints.RELATIVE && constraints.gridwidth == GridBagConstraints.REMAINDER) {
            constraints.tempY = last.tempY;
          } else {
            constraints.tempY = last.tempY + last.tempHeight;
          } 
        } 
      } 
      // The span claimed in the rowLast and colLast bookkeeping, which can differ from the final
      // temp span for RELATIVE and REMAINDER.
      int startX = constraints.tempX;
      int startY = constraints.tempY;
      int endX = constraints.tempX + constraints.tempWidth;
      int endY = constraints.tempY + constraints.tempHeight;
      // Reserves this column plus one more, so a later component has a column to end in. Later
      // the width becomes every column except the last.
      if (constraints.gridwidth == GridBagConstraints.RELATIVE) {
        endX = constraints.tempX + 2;
        columnCount = Math.max(columnCount, constraints.tempX + 2);
      } else if (constraints.gridwidth == GridBagConstraints.REMAINDER) {
        // A REMAINDER width whose x is still RELATIVE occupies only the current last column: with
        // columnCount 3, startX is 2 and the width is 1.
        if (constraints.tempX == GridBagConstraints.RELATIVE) {
          constraints.tempWidth = 1;
          startX = columnCount - 1;
        } else {
          // Any other REMAINDER width makes sure its start column exists, then spans to the
          // current last column.
          columnCount = Math.max(columnCount, constraints.tempX + 1);
        } 
        endX = columnCount;
      } else {
        columnCount = Math.max(columnCount, endX);
      } 
      // Rows follow the same three rules as columns.
      if (constraints.gridheight == GridBagConstraints.RELATIVE) {
        endY = constraints.tempY + 2;
        rowCount = Math.max(rowCount, constraints.tempY + 2);
      } else if (constraints.gridheight == GridBagConstraints.REMAINDER) {
        if (constraints.tempY == GridBagConstraints.RELATIVE) {
          constraints.tempHeight = 1;
          startY = rowCount - 1;
        } else {
          rowCount = Math.max(rowCount, constraints.tempY + 1);
        } 
        endY = rowCount;
      } else {
        rowCount = Math.max(rowCount, endY);
      } 
      // Marks this component as last in each covered row, unless the row's current last reaches
      // past endX: a last ending at column 4 stays when this one ends at 3.
      for (pos = startY; pos < endY; pos++) {
        last = rowLast[pos];
        if (last == null || last.tempX + last.tempWidth <= endX)
          rowLast[pos] = constraints; 
      } 
      for (pos = startX; pos < endX; pos++) {
        last = colLast[pos];
        if (last == null || last.tempY + last.tempHeight <= endY)
          colLast[pos] = constraints; 
      } 
    } 
    // Counts are final after the first pass; all sizes and weights start at zero.
    info.columnWidths = new int[columnCount];
    info.rowHeights = new int[rowCount];
    info.columnWeights = new double[columnCount];
    info.rowWeights = new double[rowCount];
    for (index = 0; index < componentCount; index++) {
      Component component = parent.getComponent(index);
      // Invisible components add no size or weight here, though they keep their positions from the
      // first pass.
      if (component.isVisible()) {
        GridBagConstraints constraints = lookupConstraints(component);
        // minWidth and minHeight are overwritten on every pass with the measured size plus
        // padding, so values set by the caller do not survive.
        Dimension dimension = (sizeType == MINSIZE) ? component.getMinimumSize() : component.getPreferredSize();
        constraints.minWidth = dimension.width + constraints.ipadx;
        constraints.minHeight = dimension.height + constraints.ipady;
        // With the count now final, a RELATIVE width runs up to the next-to-last column:
        // columnCount 5 and tempX 1 give width 3.
        if (constraints.gridwidth == GridBagConstraints.RELATIVE) {
          constraints.tempWidth = columnCount - constraints.tempX - 1;
        } else if (constraints.gridwidth == GridBagConstraints.REMAINDER) {
          // REMAINDER with a RELATIVE x takes the last column alone; otherwise it spans to the
          // end: columnCount 5 and tempX 2 give width 3.
          if (constraints.tempX == GridBagConstraints.RELATIVE) {
            constraints.tempX = columnCount - 1;
            constraints.tempWidth = 1;
          } else {
            constraints.tempWidth = columnCount - constraints.tempX;
          } 
        } 
        if (constraints.gridheight == GridBagConstraints.RELATIVE) {
          constraints.tempHeight = rowCount - constraints.tempY - 1;
        } else if (constraints.gridheight == GridBagConstraints.REMAINDER) {
          if (constraints.tempY == GridBagConstraints.RELATIVE) {
            constraints.tempY = rowCount - 1;
            constraints.tempHeight = 1;
          } else {
            constraints.tempHeight = rowCount - constraints.tempY;
          } 
        } 
        // Only single-cell components set sizes and weights here, each column taking the maximum.
        // Spanning components are handled in the next loop, after every single-cell size is known.
        if (constraints.tempWidth == 1) {
          info.columnWidths[constraints.tempX] = Math.max(info.columnWidths[constraints.tempX], constraints.minWidth + constraints.insets.left + constraints.insets.right);
          info.columnWeights[constraints.tempX] = Math.max(info.columnWeights[constraints.tempX], constraints.weightx);
        } 
        if (constraints.tempHeight == 1) {
          info.rowHeights[constraints.tempY] = Math.max(info.rowHeights[constraints.tempY], constraints.minHeight + constraints.insets.top + constraints.insets.bottom);
          info.rowWeights[constraints.tempY] = Math.max(info.rowWeights[constraints.tempY], constraints.weighty);
        } 
      } 
    } 
    // distribute sizes and weights of components spanning several cells
    for (index = 0; index < componentCount; index++) {
      GridBagConstraints constraints = lookupConstraints(parent.getComponent(index));
      if (constraints.tempWidth > 1) {
        int first = constraints.tempX;
        int lastCell = constraints.tempX + constraints.tempWidth - 1;
        double total = totalDouble(info.columnWeights, first, lastCell + 1);
        // If the span's weight exceeds its columns' sum, all of it goes to the last column when
        // the sum is zero. Otherwise each column is scaled so the columns sum to weightx: weights
        // {1,1} with weightx 4 give a scale of 1+(4-2)/2 = 2, so {2,2}.
        if (constraints.weightx > total) {
          if (total == 0.0D) {
            info.columnWeights[lastCell] = constraints.weightx;
          } else {
            double scale = 1.0D + (constraints.weightx - total) / total;
            for (int col = first; col <= lastCell; col++)
              info.columnWeights[col] = info.columnWeights[col] * scale; 
            total = constraints.weightx;
          } 
        } 
        int totalSize = totalInt(info.columnWidths, first, lastCell + 1);
        int required = constraints.minWidth + constraints.insets.left + constraints.insets.right;
        if (required > totalSize) {
          int extra = required - totalSize;
          // total is the sum after any rescale. If it was zero, the shortfall goes to the last
          // column. With widths {30,20} and 70 required, the last column becomes max(20, 70-30) =
          // 40.
          if (total == 0.0D) {
            info.columnWidths[lastCell] = Math.max(info.columnWidths[lastCell], required - totalInt(info.columnWidths, first, lastCell));
          } else {
            // The shortfall is split by weight share and truncated: widths {30,20}, weights {1,3}
            // and 70 required give extra 20, so 35 and 35.
            for (int col = first; col <= lastCell; col++)
              info.columnWidths[col] = (int)(info.columnWidths[col] + extra * (info.columnWeights[col] / total)); 
          } 
        } 
      } 
      // Rows repeat the column logic with weighty, minHeight and the top and bottom insets.
      if (constraints.tempHeight > 1) {
        int first = constraints.tempY;
        int lastCell = constraints.tempY + constraints.tempHeight - 1;
        double total = totalDouble(info.rowWeights, first, lastCell + 1);
        if (constraints.weighty > total) {
          if (total == 0.0D) {
            info.rowWeights[lastCell] = constraints.weighty;
          } else {
            double scale = 1.0D + (constraints.weighty - total) / total;
            for (int row = first; row <= lastCell; row++)
              info.rowWeights[row] = info.rowWeights[row] * scale; 
            total = constraints.weighty;
          } 
        } 
        int totalSize = totalInt(info.rowHeights, first, lastCell + 1);
        int required = constraints.minHeight + constraints.insets.top + constraints.insets.bottom;
        if (required > totalSize) {
          int extra = required - totalSize;
          if (total == 0.0D) {
            info.rowHeights[lastCell] = Math.max(info.rowHeights[lastCell], required - totalInt(info.rowHeights, first, lastCell));
          } else {
            for (int row = first; row <= lastCell; row++)
              info.rowHeights[row] = (int)(info.rowHeights[row] + extra * (info.rowWeights[row] / total)); 
          } 
        } 
      } 
    } 
    // Overrides are merged after all computed sizes; weights are merged to the merged lengths so
    // they stay parallel to the widths and heights.
    info.columnWidths = mergeOverrideValues(info.columnWidths, columnCount, this.columnWidths);
    info.rowHeights = mergeOverrideValues(info.rowHeights, rowCount, this.rowHeights);
    info.columnWeights = mergeOverrideValues(info.columnWeights, info.columnWidths.length, this.columnWeights);
    info.rowWeights = mergeOverrideValues(info.rowWeights, info.rowHeights.length, this.rowWeights);
    return info;
  }
  
  /**
   * Sums the grid and adds the parent's insets; a null info, meaning no children, yields only the
   * insets.
   */
  private Dimension GetMinSize(Container parent, GridBagLayoutInfo info) {
    int width = 0;
    int height = 0;
    if (info != null) {
      width = totalInt(info.columnWidths);
      height = totalInt(info.rowHeights);
    } 
    Insets insets = parent.getInsets();
    return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
  }
  
  /**
   * Without overrides it returns values itself when the length matches count. With overrides the
   * result has the longer length, takes the larger value per entry and treats missing entries as
   * 0: computed {40,60} and overrides {50,0,30} give {50,60,30}.
   */
  private int[] mergeOverrideValues(int[] values, int count, int[] overrides) {
    int[] result;
    if (overrides == null) {
      if (values.length == count) {
        result = values;
      } else {
        result = new int[count];
        System.arraycopy(values, 0, result, 0, count);
      } 
    } else {
      int overrideCount = overrides.length;
      int max = Math.max(count, overrideCount);
      result = new int[max];
      for (int index = 0; index < max; index++) {
        int value = (index < count) ? values[index] : 0;
        int override = (index < overrideCount) ? overrides[index] : 0;
        result[index] = Math.max(value, override);
      } 
    } 
    return result;
  }
  
  /**
   * The length is count, the length of the merged widths or heights, so columns added by width
   * overrides weigh 0 unless overridden too, and weight overrides past count are dropped.
   */
  private double[] mergeOverrideValues(double[] values, int count, double[] overrides) {
    double[] result;
    if (overrides == null) {
      if (values.length == count) {
        result = values;
      } else {
        result = new double[count];
        System.arraycopy(values, 0, result, 0, values.length);
      } 
    } else {
      int overrideCount = overrides.length;
      // Example: values {0,1}, count 3 and overrides {0.5} give {0.5,1,0}.
      result = new double[count];
      for (int index = 0; index < count; index++) {
        double value = (index < values.length) ? values[index] : 0.0D;
        double override = (index < overrideCount) ? overrides[index] : 0.0D;
        result[index] = Math.max(value, override);
      } 
    } 
    return result;
  }
  
  public String toString() { return getClass().getName(); }
  
  /**
   * A String, as passed by the name-based add, is treated as the defaults, and any other
   * non-GridBagConstraints object throws. A null keeps an existing entry and stores defaults only
   * for a new component.
   */
  public void addLayoutComponent(Component comp, Object constraints) {
    if (constraints != null) {
      if (constraints instanceof String)
        constraints = this.defaultConstraints; 
      if (constraints instanceof GridBagConstraints) {
        setConstraints(comp, (GridBagConstraints)constraints);
      } else {
        throw new IllegalArgumentException("invaild constraints");
      } 
    } else {
      // The check and the insert share one lock so they happen together; setConstraints locks the
      // same monitor again, which Java allows.
      synchronized (this.comptable) {
        if (!this.comptable.containsKey(comp))
          setConstraints(comp, this.defaultConstraints); 
      } 
    } 
  }
  
  public float getLayoutAlignmentX(Container parent) { return 0.5F; }
  
  public float getLayoutAlignmentY(Container parent) { return 0.5F; }
  
  /**
   * Nothing is cached for sizing: every size query and layout rebuilds the grid, so there is
   * nothing to drop here.
   */
  public void invalidateLayout(Container parent) {}
  
  /**
   * Reports no practical maximum on either axis.
   */
  public Dimension maximumLayoutSize(Container parent) { return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE); }
  
  /**
   * The name is passed on as the constraints, so a non-null name lands in the String branch and
   * resets the component to the defaults.
   */
  public void addLayoutComponent(String name, Component comp) { addLayoutComponent(comp, name); }
  
  public void layoutContainer(Container parent) { ArrangeGrid(parent); }
  
  /**
   * Runs full placement with minimum sizes, overwriting the temp fields and min sizes in the
   * stored constraints but leaving layoutInfo unchanged.
   */
  public Dimension minimumLayoutSize(Container parent) { return GetMinSize(parent, GetLayoutInfo(parent, MINSIZE)); }
  
  public Dimension preferredLayoutSize(Container parent) { return GetMinSize(parent, GetLayoutInfo(parent, PREFERREDSIZE)); }
  
  /**
   * A later lookup for the same component gets a fresh copy of the defaults.
   */
  public void removeLayoutComponent(Component comp) {
    synchronized (this.comptable) {
      this.comptable.remove(comp);
    } 
  }
  
  protected GridBagConstraints lookupConstraints(Component comp) {
    // Returns the stored instance, not a copy, so GetLayoutInfo writes its temp fields and min
    // sizes into it and ArrangeGrid reads them back later. A component with no entry, added
    // before this layout was set, is given a stored copy of the defaults.
    synchronized (this.comptable) {
      if (!this.comptable.containsKey(comp))
        setConstraints(comp, null); 
      return (GridBagConstraints)this.comptable.get(comp);
    } 
  }
}
