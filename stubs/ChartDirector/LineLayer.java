package ChartDirector;

/**
 * Stand-in for ChartDirector's LineLayer (a commercial chart renderer, not served): one line
 * through the values of each data set.
 */
public class LineLayer extends Layer
{
}
