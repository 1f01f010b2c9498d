package ChartDirector;

/**
 * Stand-in for ChartDirector's DataSet (a commercial chart renderer, not served): the values of
 * one series, its colour, name and point symbol.
 */
public class DataSet
{
    double[] data;
    int color;
    String name;
    int symbolSize;

    DataSet(double[] data, int color, String name)
    {
        this.data = data;
        this.color = color;
        this.name = name;
    }

    public void setDataName(String name)
    {
        this.name = name;
    }

    public void setDataSymbol(int symbol, int size)
    {
        symbolSize = size;
    }
}
