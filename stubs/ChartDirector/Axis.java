package ChartDirector;

/**
 * Stand-in for ChartDirector's Axis (a commercial chart renderer, not served): labels, their
 * font, the tick offset of the labels, the line width and the title of one axis.
 */
public class Axis
{
    String[] labels = new String[0];
    String font;
    double size = 8;
    double tickOffset;
    int width = 1;
    int tickDensity = 30;
    String title;

    public void setLabelStyle(String font, double size)
    {
        this.font = font;
        this.size = size;
    }

    public void setTickOffset(double offset)
    {
        tickOffset = offset;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setLabels(String[] labels)
    {
        this.labels = labels;
    }

    public void setTickDensity(int pixels)
    {
        tickDensity = pixels;
    }

    public void setTitle(String text, String font, double size)
    {
        title = text;
    }
}
