package java.awt;

import java.io.Serializable;

/**
 * The grid computed by GridBagLayout: origin, column and row sizes and weights.
 */
class GridBagLayoutInfo implements Serializable {
    static final long serialVersionUID = -4899416460737170217L;

    Point origin;
    int[] columnWidths;
    int[] rowHeights;
    double[] columnWeights;
    double[] rowWeights;
}
