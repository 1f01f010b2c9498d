package ChartDirector;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ChartDirector's Layer (a commercial chart renderer, not served): the data sets of
 * one layer of an XYChart. A set without a colour takes the next one of the palette.
 */
public class Layer
{
    static final int[] PALETTE = { 0xff3333, 0x33aa33, 0x3366ff, 0xff9900, 0x9933cc, 0x00aaaa, 0x996633, 0xff66cc };

    List dataSets = new ArrayList();

    public DataSet addDataSet(double[] data)
    {
        return addDataSet(data, -1, null);
    }

    public DataSet addDataSet(double[] data, int color, String name)
    {
        if (color == -1)
            color = PALETTE[dataSets.size() % PALETTE.length];
        DataSet set = new DataSet(data, color, name);
        dataSets.add(set);
        return set;
    }
}
