package ChartDirector;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * Stand-in for ChartDirector's TextBox (a commercial chart renderer, not served): a text with a
 * font, a background, an edge and rounded corners, drawn with Java2D.
 */
public class TextBox
{
    String text;
    String font;
    double size;
    int background = Chart.Transparent;
    int edge = Chart.Transparent;
    int radius;

    TextBox(String text, String font, double size)
    {
        this.text = text;
        this.font = font;
        this.size = size;
    }

    public void setBackground(int color)
    {
        background = color;
    }

    public void setBackground(int color, int edgeColor, int raisedEffect)
    {
        background = color;
        edge = edgeColor;
    }

    public void setRoundedCorners(int r)
    {
        radius = r;
    }

    /** draws the text (this box's text when null) centred on (cx, cy) */
    void draw(Graphics2D g, String s, int cx, int cy)
    {
        if (s == null)
            s = text;
        g.setFont(font(font, size));
        FontMetrics fm = g.getFontMetrics();
        int w = fm.stringWidth(s) + 6, h = fm.getHeight() + 2;
        int x = cx - w / 2, y = cy - h / 2;
        if (BaseChart.color(background) != null)
        {
            g.setColor(BaseChart.color(background));
            g.fillRoundRect(x, y, w, h, radius * 2, radius * 2);
        }
        if (BaseChart.color(edge) != null)
        {
            g.setColor(BaseChart.color(edge));
            g.drawRoundRect(x, y, w, h, radius * 2, radius * 2);
        }
        g.setColor(Color.BLACK);
        g.drawString(s, x + 3, y + 1 + fm.getAscent());
    }

    static Font font(String name, double size)
    {
        return new Font(name, name != null && name.indexOf("Bold") >= 0 ? Font.BOLD : Font.PLAIN, (int) size);
    }
}
