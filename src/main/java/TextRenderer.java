/*
 * Draws text from two bitmap font images by clipping to each glyph's cell and shifting the image
 * under it. loadFonts must succeed and setGlyphs must run before any drawing, since together they
 * set the charset, each glyph's offset and width, and which image holds it. drawText wraps text
 * into lines and draws each one centred through drawTextCentered. drawLabel and drawArrows lift
 * glyphs and frames by column offsets that buildWave must compute first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
    private Image fontImage;
    /**
     * Holds the glyphs from charset position splitIndex onward; fontImage holds the ones before
     * it.
     */
    private Image fontImageAlt;
    private int[] charWidths;
    private int[] charOffsets;
    private String charset;
    private byte splitIndex;
    /**
     * Pixels added after each glyph; setGlyphs sets -2, so neighbouring glyphs overlap by two.
     */
    private int spacing;
    public int lineSpacing;
    int measuredLines;
    /**
     * Both arrays hold GameConstants.charCount entries, which bounds how many lines drawText
     * can track.
     */
    private int[] lineStarts = new int[GameConstants.charCount];
    private int[] lineEnds = new int[GameConstants.charCount];
    byte[] waveOffsets;

    /**
     * Draws at most lastLine + 1 lines, starting from firstLine; a negative firstLine counts back
     * from the end. Returns the drawn height: positive when every line fits, negative when the
     * list was cut, and 0 when rejectOverflow refused to draw.
     */
    public final int drawText(String text, int x, int y, int maxWidth, int lastLine, int firstLine,
                                  boolean rejectOverflow, int reserved, Graphics g) {
        this.measuredLines = 0;
        int i = 0;
        int maxHeight = lastLine + 1;
        maxHeight *= this.lineSpacing;
        this.lineStarts[0] = 0;
        this.lineEnds[0] = -2;

        int len = text.length();
        int lineWidth = 0;
        // Break the text into lines at the last space or newline, or at the width limit if there is none
        while (i < len && ((this.measuredLines - firstLine) * this.lineSpacing <= maxHeight || firstLine < 0)) {
            char ch = text.charAt(i);
            int charWidth = this.measureWidth(String.valueOf(ch));
            if (ch == ' ' || ch == '\n') {
                this.lineEnds[this.measuredLines] = i - 1;
            }
            // A newline gets a width that can never fit, which forces a break right after the end
            // just recorded.
            if (ch == '\n') {
                charWidth = maxWidth + 1;
            }
            if (lineWidth + charWidth > maxWidth) {
                // An end of -2 means no space was seen on this line (a real end is at least -1), so
                // it is cut at the current character, which then starts the next line.
                if (this.lineEnds[this.measuredLines] == -2) {
                    this.lineEnds[this.measuredLines] = i - 1;
                    this.lineStarts[++this.measuredLines] = i;
                    this.lineEnds[this.measuredLines] = -2;
                } else {
                    this.lineStarts[++this.measuredLines] = this.lineEnds[this.measuredLines - 1] + 2;
                    i = this.lineStarts[this.measuredLines];
                    this.lineEnds[this.measuredLines] = -2;
                }
                lineWidth = 0;
            } else {
                lineWidth += charWidth;
                i++;
            }
        }

        if (i > this.lineStarts[this.measuredLines]) {
            this.lineEnds[this.measuredLines++] = i - 1;
        }
        if (firstLine < 0) {
            firstLine += this.measuredLines;
        }
        if ((this.measuredLines - firstLine) * this.lineSpacing > maxHeight) {
            if (rejectOverflow) {
                return 0;
            }
            // Keeps as many lines after firstLine as fit the height, and lineWidth -1 marks the
            // cut for the sign of the result.
            this.measuredLines = maxHeight / this.lineSpacing + firstLine;
            lineWidth = -1;
        }

        for (int line = firstLine; line < this.measuredLines; ++line) {
            // Spacing is zeroed while lines are drawn, so they are centred and drawn without the
            // -2 overlap. Anchor 17 is HCENTER | TOP, so x is each line's centre.
            int savedSpacing = this.spacing;
            this.spacing = 0;
            this.drawTextCentered(text.substring(this.lineStarts[line], this.lineEnds[line] + 1),
                    x, y + (this.lineSpacing + this.spacing) * (line - firstLine), 17, g);
            this.spacing = savedSpacing;
        }

        int height = (this.measuredLines - firstLine) * this.lineSpacing;
        return lineWidth != -1 ? height : -height;
    }

    /**
     * Centres the text on column centerX - offsetX, reads waveOffsets by that column, and draws
     * the text shifted back by offsetX. The total width includes spacing after the last glyph too:
     * widths 7 and 12 at spacing -2 total 15, so drawing starts 7 left of centre.
     */
    public final void drawLabel(String text, int centerX, int y, int offsetX, Graphics g) {
        int totalWidth = 0;
        int pos = centerX - offsetX;

        int index;
        for (int i = 0; i < text.length(); ++i) {
            if ((index = this.charset.indexOf(text.charAt(i))) == -1) {
                index = 0;
            }
            totalWidth += this.charWidths[index] + this.spacing;
        }

        pos -= totalWidth >> 1;

        for (int i = 0; i < text.length(); ++i) {
            if ((index = this.charset.indexOf(text.charAt(i))) == -1) {
                index = 0;
            }

            // Vertical offset of the glyph taken from the wave table at its column
            byte wave;
            // Columns left of 0 or past the table use its first or last entry.
            if (pos < 0) {
                wave = this.waveOffsets[0];
            } else if (pos >= this.waveOffsets.length) {
                wave = this.waveOffsets[this.waveOffsets.length - 1];
            } else {
                wave = this.waveOffsets[pos];
            }

            // Anchor 36 is BOTTOM | LEFT, so the glyph's bottom sits at y plus the wave offset,
            // with the clip one line high above it.
            g.setClip(pos + offsetX, y - this.lineSpacing + wave, this.charWidths[index], this.lineSpacing);
            if (index >= this.splitIndex) {
                g.drawImage(this.fontImageAlt, pos + offsetX - this.charOffsets[index], y + wave, 36);
            } else {
                g.drawImage(this.fontImage, pos + offsetX - this.charOffsets[index], y + wave, 36);
            }

            pos += this.charWidths[index] + this.spacing;
        }
    }

    /**
     * The first flag draws frame 5 (counting from 0) just right of x, and the second draws frame 3
     * just left of x. Each is raised by the wave offset half a frame to its side, so x ± height /
     * 2 must lie inside waveOffsets.
     */
    public final void drawArrows(boolean showRight, boolean showLeft, int x, int y, int offsetX, Image image, Graphics g) {
        // The image is a strip of square frames as wide as it is high
        int height = image.getHeight();
        if (showRight) {
            g.setClip(x + offsetX, y + this.waveOffsets[x + height / 2] - height, height, height);
            g.drawImage(image, x + offsetX - height * 5, y + this.waveOffsets[x + height / 2] - height, 20);
        }
        if (showLeft) {
            g.setClip(x + offsetX - height, y + this.waveOffsets[x - height / 2] - height, height, height);
            g.drawImage(image, x + offsetX - height - height * 3, y + this.waveOffsets[x - height / 2] - height, 20);
        }
    }

    /**
     * Fills waveOffsets for columns 0 to width by straight lines between the nine points
     * (GameData.waveColumns[k], GameData.waveHeights[k]).
     */
    public final void buildWave(int width) {
        this.waveOffsets = new byte[width + 1];
        int k = 0;
        for (int x = 0; x <= width; ++x) {
            // k only moves forward and stops at the last segment, so columns past the last point
            // extend that segment's line.
            while (k < GameData.waveColumns.length - 2 && x > GameData.waveColumns[k + 1]) {
                ++k;
            }
            int x0 = GameData.waveColumns[k];
            int y0 = GameData.waveHeights[k];
            this.waveOffsets[x] = (byte) (y0 + (GameData.waveHeights[k + 1] - y0) * (x - x0) / (GameData.waveColumns[k + 1] - x0));
        }
    }

    /**
     * Returns true on failure and leaves fontImage null, so setGlyphs then does nothing and
     * getHeight returns -1.
     */
    public final boolean loadFonts(String mainPath, String altPath) {
        try {
            this.fontImage = Image.createImage(mainPath);
            this.fontImageAlt = Image.createImage(altPath);
            this.lineSpacing = this.fontImage.getHeight();
            return false;
        } catch (Exception e) {
            this.fontImage = null;
            return true;
        }
    }

    /**
     * Does nothing unless the fonts loaded and chars has one character per offset, two or more in
     * all. Each width is the gap to the next offset, so the last main glyph's width is replaced
     * using the main image's width. Example: main offsets 0, 7, 19 in a 26-pixel image give widths
     * 7, 12, 7.
     */
    public final void setGlyphs(String chars, int[] mainOffsets, int[] altOffsets, int reserved) {
        if (this.fontImage == null) {
            return;
        }
        if (chars.length() != mainOffsets.length + altOffsets.length || chars.length() < 2) {
            return;
        }

        this.charset = chars;
        this.splitIndex = (byte) mainOffsets.length;
        this.charOffsets = new int[mainOffsets.length + altOffsets.length];
        this.charWidths = new int[this.charOffsets.length];

        int i;
        for (i = 0; i < mainOffsets.length; ++i) {
            this.charOffsets[i] = mainOffsets[i];
        }

        for (i = 0; i < altOffsets.length; ++i) {
            this.charOffsets[i + this.splitIndex] = altOffsets[i];
        }

        for (i = 0; i < this.charWidths.length - 1; ++i) {
            this.charWidths[i] = this.charOffsets[i + 1] - this.charOffsets[i];
        }

        this.charWidths[this.charWidths.length - 1] = this.fontImageAlt.getWidth() - this.charOffsets[this.charOffsets.length - 1];
        this.charWidths[this.splitIndex - 1] = this.fontImage.getWidth() - mainOffsets[mainOffsets.length - 1];
        this.spacing = -2;
    }

    public final int getHeight() {
        return this.fontImage == null ? -1 : this.fontImage.getHeight();
    }

    /**
     * Returns -1 before setGlyphs. Spacing goes only between glyphs, so widths 7 and 12 with
     * spacing -2 measure 17.
     */
    private int measureWidth(String text) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        if (this.charWidths == null) {
            return -1;
        }

        int width = 0;

        for (int i = 0; i < text.length(); ++i) {
            int index;
            if ((index = this.charset.indexOf(text.charAt(i))) == -1) {
                index = 0;
            }
            width += this.charWidths[index] + this.spacing;
        }

        return width - this.spacing;
    }

    /**
     * Anchor bit 8 (RIGHT) makes x the right edge and bit 1 (HCENTER) the centre; otherwise x is
     * the left edge. A character outside the charset draws as its first glyph. The clip stays on
     * the last glyph's cell afterwards.
     */
    public final void drawTextCentered(String text, int x, int y, int anchor, Graphics g) {
        if ((anchor & 8) > 0) {
            x -= this.measureWidth(text);
        } else if ((anchor & 1) > 0) {
            x -= this.measureWidth(text) >> 1;
        }

        for (int i = 0; i < text.length(); ++i) {
            int index;
            if ((index = this.charset.indexOf(text.charAt(i))) == -1) {
                index = 0;
            }
            g.setClip(x, y, this.charWidths[index], this.lineSpacing);
            if (index >= this.splitIndex) {
                g.drawImage(this.fontImageAlt, x - this.charOffsets[index], y, 20);
            } else {
                g.drawImage(this.fontImage, x - this.charOffsets[index], y, 20);
            }

            x += this.charWidths[index] + this.spacing;
        }
    }
}
