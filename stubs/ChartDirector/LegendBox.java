package ChartDirector;

/**
 * Stand-in for ChartDirector's LegendBox (a commercial chart renderer, not served): where the
 * chart draws the names of its data sets, each after a swatch of its colour.
 */
public class LegendBox extends TextBox
{
    int x;
    int y;
    boolean vertical;

    LegendBox(int x, int y, boolean vertical, String font, double size)
    {
        super(null, font, size);
        this.x = x;
        this.y = y;
        this.vertical = vertical;
    }
}
