package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A grid of 10 columns by 18 rows indexed cells[col][row], with row 0 drawn at the top. Position
 * and pixel size are static, so the latest board built sets them for all.
 */
public final class Board
{
    public int emptyColour = 0;
    private static int boardX;  // x location of the board
    private static int boardY;   // Y location of the board
    // Width and height of the board (in pixels)
    private static int boardWidth, boardHeight;
    public Cell[][] cells = new Cell[10][18];
    public TetrisCanvas engine;

    public Board(int align, int canvasWidth, int canvasHeight)
    {
        // Cells fill 90% of the canvas height. A 320-pixel canvas gives 288/18 = 16-pixel cells
        // and a 160x288 board.
        Cell.size = (canvasHeight*90/100)/18;
        boardWidth = Cell.size*10;
        boardHeight = Cell.size*18;
        // align must be 1, 2 or 3. Any other value keeps the previous static boardX. Centering a
        // 160-pixel board on a 240-pixel canvas puts boardX at 40.
        switch (align)
        {
            // Align the board to the left, center, or right in the screen
            case 1:
                // Left-aligned...
                boardX = 0;
                break;
            case 2:
                // Center-aligned
                boardX = (canvasWidth - boardWidth)/2;
                break;
            case 3:
                // Right-aligned
                boardX = canvasWidth - boardWidth;
                break;
        }
        boardY = 0;
        initCells();
    }
    public final int getBoardWidth() { return boardWidth; }
    public final int getBoardHeight() { return boardHeight; }
    public static final int getBoardX() { return boardX; }
    public static final int getBoardY() { return boardY; }
    /**
     * Replaces every Cell with a new one. occupied is not set here.
     */
    public final void initCells()
    {
        for (int col = 0; col < 10; ++col)
        {
            for (int row = 0; row < 18; ++row)
            {
                cells[col][row] = new Cell();
                cells[col][row].color = emptyColour;
            }
        }
    }
    public final void drawCell(int col, int row, int color)
    {
        Graphics g = engine.graphics;
        int cellSize = Cell.size;
        // Set the color
        g.setColor(color);
        // Draw the cell according to the coordinates supplied
        g.fillRect(boardX+col*cellSize, boardY+row*cellSize, cellSize, cellSize);
    }
    public final void setCell(int col, int row, int color)
    {
        cells[col][row].occupied = 1;
        cells[col][row].color = color;
    }
    /**
     * Every block must lie within columns 0-9 and rows 0-17.
     */
    public final void lockTetromino(Tetromino t)
    {
        int col, row;
        for (int i = 0; i < t.blocks.length; ++i)
        {
            // Get these coordinates from the current tetromino
            col = t.blocks[i].column;
            row = t.blocks[i].row;
            // Set the appropriate cell properties on the board
            cells[col][row].occupied = 1;
            cells[col][row].color = t.colour;
        }
    }
    /**
     * A row is full when the occupied values of its ten cells sum to 10. Row 0 is never examined,
     * which lets 0 serve as the "none found" result.
     */
    public final byte findFullRow()
    {
        // Start at the bottom of the board and work up till we find the
        // first fully occupied row.
        for (byte row = 17; row > 0; --row)
        {
            byte rowCount = 0;  // holds the number of occupied cells in the row
            for (int col = 9; col >= 0; --col)
            {
                rowCount += cells[col][row].occupied;
            }
            if (rowCount == 10)
            {
                // Found a full row
                return row;
            }
        }
        // Didn't find any full rows
        return 0;
    }
    /**
     * Rows above shift down one, overwriting the given row. The loop leaves i at 0, so the top row
     * is then emptied. For row 5, rows 0-4 move to 1-5. For row 0, only the clear runs.
     */
    public final void clearRow(int row)
    {
        int i;
        for (i = row; i > 0; --i)
        {
            for (int m = 0; m < 10; ++m)
            {
                // Move each cell from the row above onto the current row
                cells[m][i].occupied = cells[m][i-1].occupied;
                cells[m][i].color = cells[m][i-1].color;
            }
        }
        for (int k = 0; k < 10; ++k)
        {
            // Reset all the cells on the first row
            cells[k][i].occupied = 0;
            cells[k][i].color = emptyColour;
        }
    }
    public final void redraw()
    {
        for (int col = 0; col < 10; ++col)
        {
            for (int row = 0; row < 18; ++row)
            {
                drawCell(col, row, cells[col][row].color);
            }
        }
    }
};
