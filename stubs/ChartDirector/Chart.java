package ChartDirector;

/**
 * Stand-in for ChartDirector's Chart (a commercial chart renderer, not served): the colour and
 * effect helpers the charts call. Colours are ARGB ints whose top byte is transparency
 * (0xff000000 = transparent); effects only keep the plain colour.
 */
public class Chart
{
    public static final int Transparent = 0xff000000;
    /** bars of one group side by side */
    public static final int Side = 1;
    /** no gap between the bars of one group */
    public static final double TouchBar = 0;

    public static int silverColor()
    {
        return 0xdddddd;
    }

    public static int metalColor(int color)
    {
        return color;
    }

    public static int softLighting(int direction)
    {
        return 0;
    }

    public static int glassEffect()
    {
        return 0;
    }

    public static int Cross2Shape()
    {
        return 3;
    }
}
