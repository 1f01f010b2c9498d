package ChartDirector;

/**
 * Stand-in for ChartDirector's BarLayer (a commercial chart renderer, not served): bars of each
 * data set side by side at every x position.
 */
public class BarLayer extends Layer
{
    int border = Chart.Transparent;
    double barGap = 0.2;
    double subBarGap;

    public void setBorderColor(int color, int effect)
    {
        border = color;
    }

    public void setBarGap(double barGap, double subBarGap)
    {
        this.barGap = barGap;
        this.subBarGap = subBarGap;
    }
}
