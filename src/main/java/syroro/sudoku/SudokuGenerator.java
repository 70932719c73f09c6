package syroro.sudoku;

/**
 * Puzzle generator.
 * <p>
 * A puzzle is a grid of <code>nx * ny</code> by <code>nx * ny</code> squares to contain positive digits
 * between 1 and <code>nx * ny</code>. The digits must be arranged in the grid so that only one of a given
 * digit appears in each row, column, and <code>nx</code> by <code>ny</code> sector in order to satisfy the puzzle.
 */
public class SudokuGenerator {
    /**
     * Cell codes keep the row in bits 15:8 and the column in bits 7:0.
     */
    private static final int ROW_SHIFT = 8;
    private static final int SHIFT_MASK = 0xFF;
    private static final int MOVE_LIMIT = 10000;

    /**
     * This is the grade findCategory derives from the hardest solving step needed.
     */
    public static enum Level {VERY_EASY, EASY, MEDIUM, HARD, DIFFICULT}

    /**
     * This is the requested difficulty, which isAccept maps grades onto.
     */
    public static enum Difficulty {EASY, MEDIUM, HARD}

    // horizontal and vertical sector size. For standard puzzle is 3 by 3.
    private int nx, ny, nxny;
    // for each square, the list of possible secondary clues
    private int possible[][];
    // the secondary clue board, positive digits represent the original clues, and 0 marks unsolved squares
    private byte puzzBoard[][];
    // the generated clues, 0 marks empty squares
    private byte clueBoard[][];
    // digit sets of more than one digit, each digit encoded in a bit position (1<<digit),
    // sorted by number of digits and terminated by 0
    private int bitMaps[], bitMapsN[];
    private int bitMapMax;
    // counters
    private int nMove, moveLimit;
    /**
     * This counts the solutions found so far, and any value above 1 stops the search.
     */
    private int nSol;
    // clue set's difficulty
    private int nSCCell, nMultiple, nDS, nSSC, nSCNumber;
    // control flags
    private boolean fastAlg, randomize;
    private volatile boolean cancel;

    /**
     * Counts the number of bits set in an integer.
     *
     * @param n the integer
     * @return the number of bits set
     */
    private static int nBits(int n) {
        // Each step adds neighbouring bit counts in fields of 1, 2, 4, 8 and 16 bits. For example,
        // 0b1011 gives 3.
        int n2 = (0x55555555 & n) + ((n >> 1) & 0x55555555);
        int n4 = (0x33333333 & n2) + ((n2 >> 2) & 0x33333333);
        int n8 = (0x0f0f0f0f & n4) + ((n4 >> 4) & 0x0f0f0f0f);
        int n16 = (0x00ff00ff & n8) + ((n8 >> 8) & 0x00ff00ff);
        return (0x0000ffff & n16) + ((n16 >> 16) & 0x0000ffff);
    }

    /**
     * Randomly permutes an array of integers.
     *
     * @param count the number of integers to permute
     * @param array the integers
     */
    private static void permute(int count, int array[]) {
        int i, j, t;
        for (i = 0; i < count - 1; i++) {
            // j is drawn from i to count - 1 and swapped into position i, so each entry stays in the
            // array exactly once. array must hold at least count entries.
            j = (int) (Math.random() * (1 << 10)) % (count - i) + i;
            t = array[i];
            array[i] = array[j];
            array[j] = t;
        }
    }

    /**
     * Constructor.
     *
     * @param nx horizontal sector size
     * @param ny vertical sector size
     */
    public SudokuGenerator(int nx, int ny) {
        this.nx = nx;
        this.ny = ny;
        nxny = nx * ny;
        // Bit d set means digit d is still allowed. A filled cell has 0.
        possible = new int[nxny][nxny];
        puzzBoard = new byte[nxny][nxny];
        clueBoard = new byte[nxny][nxny];
        initBitMaps();
    }

    private void initBitMaps() {
        int i, b, bit;
        // build array
        bitMapMax = 0;
        // The mask covers bits 1 to nxny, and bit 0 is never a digit. For 9x9, bitMapMax is 0x3FE
        // = 1022, and the arrays below get that many entries, growing as 2^(nxny+1).
        bit = (1 << 1);
        for (i = 0; i < nxny; i++) {
            bitMapMax |= bit;
            bit <<= 1;
        }
        bitMaps = new int[bitMapMax];
        bitMapsN = new int[bitMapMax];
        b = 0;
        // Odd values would use bit 0, so only even values are tried. The bound bitMapMax & ~2
        // (1020 for 9x9) takes in every multi-digit set except the full one.
        for (i = 2; i <= (bitMapMax & ~2); i += 2) {
            int n = nBits(i);
            if (n > 1) {
                bitMaps[b] = i;
                bitMapsN[b] = n;
                b++;
            }
        }
        // 0 ends the list, and testDSHelp stops there.
        bitMaps[b] = 0;
        // Sorting by digit count makes testDSHelp try pairs before triples, and so on.
        qs(b);
        // The counts are needed only for the sort.
        bitMapsN = null;
    }

    private void qs(int array_size) {
        qsRecurse(0, array_size - 1);
    }

    private void qsRecurse(int left, int right) {
        int i = left, j = right;
        // This is a quicksort on bitMapsN that swaps bitMaps in step. The order among sets of
        // equal size is not kept.
        int x = bitMapsN[(left + right) / 2];
        int t;
        do {
            while ((x > bitMapsN[i]) && (i < right)) i++;
            while ((x < bitMapsN[j]) && (j > left)) j--;
            if (i <= j) {
                t = bitMapsN[i];
                bitMapsN[i] = bitMapsN[j];
                bitMapsN[j] = t;
                t = bitMaps[i];
                bitMaps[i] = bitMaps[j];
                bitMaps[j] = t;
                i++;
                j--;
            }
        } while (i <= j);
        if (left < j) qsRecurse(left, j);
        if (i < right) qsRecurse(i, right);
    }

    /**
     * Generate a puzzle.
     *
     * @param diff difficulty
     * @return the puzzle level, or <code>null</code> if cancelled
     */
    public Level generate(final Difficulty diff) {
        int nFilled;
        // Target clue counts are: 9x9 EASY 34-39, MEDIUM 28-33, HARD 22-27; 4x4 EASY 8-9, MEDIUM
        // 6-7, HARD 4-5. Any other size gets half the cells, e.g. 18 of 36 for 2x3.
        if (nx == 3 && ny == 3) {
            nFilled = (int) (6 * Math.random());
            switch (diff) {
                case EASY:
                    nFilled += 34;
                    break;
                case MEDIUM:
                    nFilled += 28;
                    break;
                case HARD:
                    nFilled += 22;
                    break;
            }
        } else if (nx == 2 && ny == 2) {
            nFilled = (int) (2 * Math.random());
            switch (diff) {
                case EASY:
                    nFilled += 8;
                    break;
                case MEDIUM:
                    nFilled += 6;
                    break;
                case HARD:
                    nFilled += 4;
                    break;
            }
        } else nFilled = nx * ny * nx * ny / 2;
        int cellList[] = new int[nxny * nxny];
        int i, j, k, n, x;
        int nCell;
        int minFilled = 0;
        // A cancel() made before generate starts is cleared here.
        cancel = false;
        Level level;
        do {
            // init puzzle
            for (i = 0; i < nxny; i++)
                for (j = 0; j < nxny; j++) {
                    puzzBoard[i][j] = 0;
                    clueBoard[i][j] = 0;
                }
            nSCCell = nMultiple = nDS = nSSC = nSCNumber = 0;
            fastAlg = true;
            randomize = true;
            nSol = 0;
            findPossible();
            nMove = moveLimit = 0;
            // With no move limit and a shuffled candidate order, this leaves a random complete
            // grid in puzzBoard. The search stops at the second complete grid it reaches (nSol >
            // 1), and every level breaks out without undoing its placement, so that grid stays on
            // the board.
            move(); // find a solution
            // find list of cells
            nCell = 0;
            // The row goes in bits 15:8 and the column in bits 7:0, so nxny must not exceed 256.
            for (i = 0; i < nxny; i++)
                for (j = 0; j < nxny; j++)
                    //
                    // bit15:8 : row
                    // bit7:0  : column
                    //
                    cellList[nCell++] = (i << ROW_SHIFT) | j;
            // Cells are tried for removal in random order.
            permute(nCell, cellList);
            for (i = 0; i < nxny; i++)
                for (j = 0; j < nxny; j++) clueBoard[i][j] = puzzBoard[i][j];
            // try removing cells one by one while the puzzle keeps only 1 solution
            n = nxny * nxny;
            fastAlg = true;
            // Candidate order does not change a solution count, so the uniqueness checks skip
            // shuffling.
            randomize = false;
            for (k = 0; k < nCell; k++) {
                i = (cellList[k] >> ROW_SHIFT);
                j = (cellList[k] & SHIFT_MASK);
                // Each try starts again from the current clue set, because a non-unique or
                // interrupted search can leave placed digits on puzzBoard.
                for (x = 0; x < nxny; x++)
                    for (int y = 0; y < nxny; y++)
                        puzzBoard[x][y] = clueBoard[x][y];
                puzzBoard[i][j] = 0;
                nSol = 0;
                findPossible();
                nMove = 0;
                // Each uniqueness check may call move at most 10000 times, and past that the
                // removal is refused.
                moveLimit = MOVE_LIMIT;
                move(); // find a solution
                if (cancel) return null;
                // A cell is removed for good only if blanking it still leaves exactly one
                // solution. n counts the clues left, and the removals stop at the target.
                if (nSol == 1) {
                    clueBoard[i][j] = 0;
                    n--;
                    if (n <= nFilled) break;
                }
            }
            // find puzzle's type of difficulty
            level = findLevel();
            // isAccept sees the target nFilled, not the number of clues actually left in n.
            if (isAccept(diff, level, nFilled)) {
                // The outer loop starts over with a fresh grid until an accepted puzzle reaches
                // the target clue count. minFilled keeps the fewest clues among accepted tries.
                if (n <= minFilled || minFilled == 0) minFilled = n;
                if (minFilled <= nFilled) break;
            }
        } while (!cancel);
        System.gc();
        // This is null after a cancel, even if a puzzle was just completed.
        return cancel ? null : level;
    }

    /**
     * Cancel generation.
     */
    public void cancel() {
        // This flag is checked at the start of every move call and after each uniqueness check.
        cancel = true;
    }

    /**
     * Initialize possible[].
     */
    private void findPossible() {
        int i, j, k, l, p;
        for (i = 0; i < nxny; i++)
            for (j = 0; j < nxny; j++) {
                if (puzzBoard[i][j] == 0) {
                    p = bitMapMax;
                    for (k = 0; k < nxny; k++) {
                        // An empty square holds 0 and clears only bit 0, which no candidate set
                        // uses.
                        p &= ~(1 << puzzBoard[i][k]);
                        p &= ~(1 << puzzBoard[k][j]);
                    }
                    // In this indexing a sector spans nx rows and ny columns. Cell (i, j) lies in
                    // rows from i / nx * nx and columns from j / ny * ny.
                    for (k = 0; k < nx; k++)
                        for (l = 0; l < ny; l++)
                            p &= ~(1 << puzzBoard[i / nx * nx + k][j / ny * ny + l]);
                } else p = 0;
                possible[i][j] = p;
            }
    }

    /**
     * Recursively fills a solution.
     */
    private void move() {
        if (cancel) return;
        int i, j, k, l, nIndex;
        int savedPossible[][];
        nMove++;
        // Running past the move budget is reported as a second solution, so a uniqueness check
        // that runs too long keeps its clue. A moveLimit of 0 means no limit.
        if (moveLimit > 0 && nMove > moveLimit) nSol = 2;
        else {
            //
            // test 1 secondary clue
            //
            nIndex = 0;
            int indices[] = new int[nxny + 1];
            // -1 marks no cell. Still -1 after testCell means every square is filled.
            l = k = -1;
            Parameter parameter = new Parameter();
            parameter.set(nIndex, indices, l, k);
            testCell(parameter);
            nIndex = parameter.nIndices;
            indices = parameter.indices;
            l = parameter.r;
            k = parameter.c;
            // nIndex -1 means some unsolved cell has no candidate left, so this branch is dead and
            // control returns to the caller's next candidate. If l is still -1, no unsolved cell
            // exists, the board is complete and one more solution is counted.
            if (nIndex != -1) {
                if (l != -1) {
                    boolean changed = false;
                    //
                    // test 1 secondary clue
                    //
                    if (nIndex > 1 && !fastAlg) {
                        //
                        // test number's occurrences
                        //
                        parameter.set(nIndex, indices, l, k);
                        boolean testNumber = testNumber(parameter);
                        nIndex = parameter.nIndices;
                        indices = parameter.indices;
                        l = parameter.r;
                        k = parameter.c;
                        if (testNumber) {
                            changed = true;
                            nSCNumber++;
                        }
                        //
                        // test number in sector
                        //
                        if (!changed) {
                            // Each pass of testSSC clears at least one candidate, and the loop
                            // ends when it clears none. Only a single that results from it counts
                            // as an nSSC step.
                            minloop1:
                            while (testSSC()) {
                                //
                                // test 1 secondary clue
                                //
                                parameter.set(nIndex, indices, l, k);
                                testCell(parameter);
                                nIndex = parameter.nIndices;
                                indices = parameter.indices;
                                l = parameter.r;
                                k = parameter.c;
                                if (nIndex == 1) {
                                    nSSC++;
                                    changed = true;
                                    break minloop1;
                                }
                                parameter.set(nIndex, indices, l, k);
                                boolean testNumber1 = testNumber(parameter);
                                nIndex = parameter.nIndices;
                                indices = parameter.indices;
                                l = parameter.r;
                                k = parameter.c;
                                if (testNumber1) {
                                    nSSC++;
                                    changed = true;
                                    break minloop1;
                                }
                            }
                        }
                        //
                        // test digit superset/subset
                        //
                        if (!changed) {
                            minloop2:
                            while (testDS()) {
                                //
                                // test 1 secondary clue
                                //
                                parameter.set(nIndex, indices, l, k);
                                testCell(parameter);
                                nIndex = parameter.nIndices;
                                indices = parameter.indices;
                                l = parameter.r;
                                k = parameter.c;
                                if (nIndex == 1) {
                                    nDS++;
                                    changed = true;
                                    break minloop2;
                                }
                                //
                                // test number
                                //
                                parameter.set(nIndex, indices, l, k);
                                boolean testNumber1 = testNumber(parameter);
                                nIndex = parameter.nIndices;
                                indices = parameter.indices;
                                l = parameter.r;
                                k = parameter.c;
                                if (testNumber1) {
                                    nDS++;
                                    changed = true;
                                    break minloop2;
                                }
                            }
                        }
                        //
                        // test guess: if guessing becomes necessary the clue set is too difficult
                        //
                        if (!changed) {
                            //
                            // test guess
                            //
                            parameter.set(nIndex, indices, l, k);
                            // This is reached only when no single, pointing or subset step
                            // applies. A successful trial means the puzzle needs guessing and
                            // counts in nMultiple.
                            boolean testGuess = testGuess(parameter);
                            nIndex = parameter.nIndices;
                            indices = parameter.indices;
                            l = parameter.r;
                            k = parameter.c;
                            if (testGuess) {
                                changed = true;
                                nMultiple++;
                            }
                        }
                    } else if (nIndex == 1) nSCCell++;
                    // The shuffled candidate order is what makes generated grids differ. A deduced
                    // single is left as it is.
                    if (!changed && randomize) permute(nIndex, indices);
                    //
                    // store data structures
                    //
                    savedPossible = new int[nxny][nxny];
                    for (i = 0; i < nxny; i++)
                        for (j = 0; j < nxny; j++) savedPossible[i][j] = possible[i][j];
                    //
                    // iterate on secondary clues
                    //
                    for (i = 0; i < nIndex; i++) {
                        //
                        // test 1 secondary clue
                        //
                        // modify data structures
                        //
                        puzzBoard[l][k] = (byte) indices[i];
                        int mask = ~(1 << indices[i]);
                        for (j = 0; j < nxny; j++) {
                            possible[l][j] &= mask;
                            possible[j][k] &= mask;
                        }
                        for (j = 0; j < nx; j++)
                            for (int m = 0; m < ny; m++)
                                possible[l / nx * nx + j][k / ny * ny + m] &= mask;
                        // The placed cell gets no candidates, so the technique scans skip it.
                        possible[l][k] = 0;
                        //
                        // next level
                        //
                        move();
                        // A second solution, or an exhausted budget, stops the whole search
                        // without undoing placements. The boards are restored only when the search
                        // goes on.
                        if (nSol > 1) break;
                        //
                        // back from next level
                        //
                        // restores data structures
                        //
                        puzzBoard[l][k] = 0;
                        for (j = 0; j < nxny; j++)
                            for (int m = 0; m < nxny; m++) possible[j][m] = savedPossible[j][m];
                    }
                    return;
                } else nSol++;
            }
        }
    }

    /**
     * Calculates the location of the cell that can take the smallest number of values.
     *
     * @param parameter context
     */
    private void testCell(Parameter parameter) {
        int nIndices;
        int[] indices = parameter.indices;
        int r = parameter.r;
        int c = parameter.c;
        // This is larger than any candidate count, so the first unsolved cell always becomes the
        // first pick.
        int nMin = 999;
        int bit;
        int i, j;
        //
        // test for min possible digit
        //
        int bitMin = 0;
        for (i = 0; i < nxny; i++)
            for (j = 0; j < nxny; j++) {
                // unsolved squares only
                if (puzzBoard[i][j] != 0) continue;
                int p = possible[i][j];
                int n = nBits(p); // number of secondary clues
                // The strict < keeps the first cell in row-major order among ties.
                if (n < nMin) {
                    nMin = n;
                    bitMin = p;
                    // backtrack immediately if a null constraint is found
                    if (n == 0) {
                        nIndices = -1; // backtrack
                        parameter.set(nIndices, indices, r, c);
                        return;
                    }
                    r = i;
                    c = j;
                }
            }
        // With no unsolved cell, bitMin stays 0, nIndices is 0, and r and c keep the caller's
        // values (-1 from move).
        nIndices = 0;
        bit = bitMin;
        i = 1;
        // Bit 0 is skipped because digits start at 1. For example, bitMin 0b10100 gives the
        // indices 2 and 4.
        while (bit != 0) {
            bit >>= 1;
            if ((bit & 1) != 0) indices[nIndices++] = i;
            i++;
        }
        parameter.set(nIndices, indices, r, c);
    }

    /**
     * Calculates if a number has a single occurrence in a row/col/sector
     *
     * @param parameter context
     * @return <code>true</code> if any
     */
    private boolean testNumber(Parameter parameter) {
        int nIndices = parameter.nIndices;
        int[] indices = parameter.indices;
        int r = parameter.r;
        int c = parameter.c;
        int i, j, k, l, m, bit, p, count;
        // This finds a hidden single: a digit that, among unsolved cells, is a candidate in only
        // one cell of a row, column or sector. Filled cells have possible 0 and never count. The
        // cell returned may differ from the one testCell chose.
        for (i = 0; i < nxny; i++)
            for (j = 0; j < nxny; j++) {
                p = possible[i][j];
                if (p == 0) continue;
                //
                // test all possible numbers
                //
                bit = (1 << 1);
                for (k = 1; k <= nxny; k++) {
                    if ((bit & p) != 0) {
                        //
                        // test for number's single occurrence in row
                        //
                        count = 0;
                        for (l = 0; l < nxny; l++) {
                            if ((possible[i][l] & bit) != 0) count++;
                        }
                        // A count of 1 means (i, j) is the only place for k in this row, since (i,
                        // j) itself holds k.
                        if (count == 1) {
                            r = i;
                            c = j;
                            indices[0] = k;
                            nIndices = 1;
                            parameter.set(nIndices, indices, r, c);
                            return true;
                        }
                        //
                        // test for number's single occurrence in column
                        //
                        count = 0;
                        for (l = 0; l < nxny; l++)
                            if ((possible[l][j] & bit) != 0) count++;
                        if (count == 1) {
                            r = i;
                            c = j;
                            indices[0] = k;
                            nIndices = 1;
                            parameter.set(nIndices, indices, r, c);
                            return true;
                        }
                        //
                        // test for number's single occurrence in sector
                        //
                        count = 0;
                        for (l = 0; l < nx; l++)
                            for (m = 0; m < ny; m++)
                                if ((possible[i / nx * nx + l][j / ny * ny + m] & bit) != 0) count++;
                        if (count == 1) {
                            r = i;
                            c = j;
                            indices[0] = k;
                            nIndices = 1;
                            parameter.set(nIndices, indices, r, c);
                            return true;
                        }
                    }
                    bit <<= 1;
                }
            }
        parameter.set(nIndices, indices, r, c);
        return false;
    }

    /**
     * Tries recursively the secondary clue candidates of the current cell and keeps
     * the first one that leads to a solution. This is used to solve hard puzzles.
     *
     * @param parameter context
     * @return <code>true</code> if test ok
     */
    private boolean testGuess(Parameter parameter) {
        int nIndices = parameter.nIndices;
        int[] indices = parameter.indices;
        int r = parameter.r;
        int c = parameter.c;
        int i, j;
        int savedPossible[][] = new int[nxny][nxny];
        byte savedPuzzBoard[][] = new byte[nxny][nxny];
        // nSol is saved so the trial searches do not change the caller's count, and it is put back
        // on both returns.
        int savedNSol = nSol;
        // store current puzzle
        for (i = 0; i < nxny; i++)
            for (j = 0; j < nxny; j++) {
                savedPossible[i][j] = possible[i][j];
                savedPuzzBoard[i][j] = puzzBoard[i][j];
            }
        // iterate candidates
        for (int ii = 0; ii < nIndices; ii++) {
            // put secondary clue
            puzzBoard[r][c] = (byte) indices[ii];
            int maskBit = ~(1 << indices[ii]);
            for (i = 0; i < nxny; i++) {
                possible[r][i] &= maskBit;
                possible[i][c] &= maskBit;
            }
            for (i = 0; i < nx; i++)
                for (j = 0; j < ny; j++)
                    possible[r / nx * nx + i][c / ny * ny + j] &= maskBit;
            possible[r][c] = 0;
            // look for a solution with this candidate
            nSol = 1;
            moveLimit = 0;
            move();
            // restore puzzle
            for (i = 0; i < nxny; i++)
                for (j = 0; j < nxny; j++) {
                    puzzBoard[i][j] = savedPuzzBoard[i][j];
                    possible[i][j] = savedPossible[i][j];
                }
            //
            // try next candidate if this doesn't produce a solution
            //
            if (nSol > 1) {
                nIndices = 1;
                indices[0] = indices[ii];
                nSol = savedNSol;
                parameter.set(nIndices, indices, r, c);
                return true;
            }
        }
        nSol = savedNSol;
        parameter.set(nIndices, indices, r, c);
        return false;
    }

    //
    // search for secondary clues that fall into the same sector
    // and in the same row/column. In such case it is possible to
    // eliminate the number in the remaining part of sector or row/column
    //
    private boolean testSSC() {
        int i, j, k, l, m, n;
        int bit;
        int sector;
        int counter;
        boolean flag;
        boolean find;
        find = false;
        bit = (1 << 1);
        for (k = 1; k <= nxny; k++) {
            for (i = 0; i < nxny; i++) {
                flag = true;
                sector = -1;
                counter = -1;
                for (j = 0; j < nxny; j++) {
                    if ((possible[i][j] & bit) != 0) {
                        if (sector == -1) {
                            sector = j / ny;
                            counter = 1;
                        } else {
                            if (sector != j / ny) {
                                flag = false;
                                break;
                            }
                            counter++;
                        }
                    }
                }
                // Here every candidate for k in row i lies in one sector, so k must go in that row
                // of the sector and is removed from the sector's other rows. counter > 1 leaves
                // single occurrences to testNumber.
                if (flag && counter > 1) {
                    l = i / nx * nx;
                    m = sector * ny;
                    for (n = 0; n < nx; n++) {
                        if (l + n == i) continue;
                        for (int p = 0; p < ny; p++) {
                            if ((possible[l + n][m + p] & bit) != 0) {
                                possible[l + n][m + p] &= ~bit;
                                find = true;
                            }
                        }
                    }
                    // This returns at the first elimination so move can look for a new single at
                    // once. find becomes true only when a bit is actually cleared.
                    if (find) return true;
                }
            }
            for (j = 0; j < nxny; j++) {
                flag = true;
                sector = -1;
                counter = -1;
                for (i = 0; i < nxny; i++) {
                    if ((possible[i][j] & bit) != 0) {
                        if (sector == -1) {
                            sector = i / nx;
                            counter = 1;
                        } else {
                            if (sector != i / nx) {
                                flag = false;
                                break;
                            }
                            counter++;
                        }
                    }
                }
                if (flag && counter > 1) {
                    l = sector * nx;
                    m = j / ny * ny;
                    for (n = 0; n < nx; n++)
                        for (int p = 0; p < ny; p++) {
                            if (m + p == j) continue;
                            if ((possible[l + n][m + p] & bit) != 0) {
                                possible[l + n][m + p] &= ~bit;
                                find = true;
                            }
                        }
                    if (find) return true;
                }
            }
            //
            // number confined to one row of a sector: eliminate it from the rest of the row
            //
            for (m = 0; m < ny; m++)
                for (n = 0; n < nx; n++) {
                    flag = true;
                    sector = -1;
                    counter = -1;
                    for (int p = 0; p < nx; p++)
                        for (int q = 0; q < ny; q++)
                            if ((possible[nx * m + p][ny * n + q] & bit) != 0) {
                                if (sector == -1) {
                                    sector = p;
                                    counter = 1;
                                } else {
                                    if (sector != p) {
                                        flag = false;
                                        // flag stays false once cleared, so leaving only the inner
                                        // loop is enough.
                                        break;
                                    }
                                    counter++;
                                }
                            }
                    if (flag && counter > 1) {
                        i = sector + nx * m;
                        for (j = 0; j < nxny; j++) {
                            if (j / ny == n) continue;
                            if ((possible[i][j] & bit) != 0) {
                                possible[i][j] &= ~bit;
                                find = true;
                            }
                        }
                        if (find) return true;
                    }
                }
            //
            // number confined to one column of a sector: eliminate it from the rest of the column
            //
            for (m = 0; m < ny; m++)
                for (n = 0; n < nx; n++) {
                    flag = true;
                    sector = -1;
                    counter = -1;
                    for (int p = 0; p < nx; p++)
                        for (int q = 0; q < ny; q++)
                            if ((possible[nx * m + p][ny * n + q] & bit) != 0) {
                                if (sector == -1) {
                                    sector = q;
                                    counter = 1;
                                } else {
                                    if (sector == q) counter++;
                                    else {
                                        flag = false;
                                        break;
                                    }
                                }
                            }
                    if (flag && counter > 1) {
                        j = sector + ny * n;
                        for (i = 0; i < nxny; i++) {
                            if (i / nx == m) continue;
                            if ((possible[i][j] & bit) != 0) {
                                possible[i][j] &= ~bit;
                                find = true;
                            }
                        }
                        if (find) return true;
                    }
                }
            bit <<= 1;
        }
        return false;
    }

    //
    // implements the elimination of candidates when a set of digits is confined to as many
    // cells of the same row/column/sector: the other candidates of these cells are eliminated
    //
    private boolean testDS() {
        for (int i = 0; i < nxny; i++) {
            if (testDSHelp(0, i, 0)) return true;
        }
        for (int j = 0; j < nxny; j++) {
            if (testDSHelp(1, 0, j)) return true;
        }
        for (int l = 0; l < ny; l++) {
            for (int m = 0; m < nx; m++) {
                if (testDSHelp(2, l, m)) return true;
            }
        }
        return false;
    }

    /**
     * type 0 scans row r, type 1 column c, and type 2 the sector at sector-row r and sector-column
     * c.
     */
    private boolean testDSHelp(int type, int r, int c) {
        int[] digits = new int[nxny];
        int count;
        int nMask, mask;
        int i, j;
        boolean find = false;
        //
        // retrieve candidate digits
        //
        if (type == 0) {
            for (j = 0; j < nxny; j++) digits[j] = possible[r][j];
        } else if (type == 1) {
            for (i = 0; i < nxny; i++) digits[i] = possible[i][c];
        } else {
            for (i = 0; i < nx; i++)
                for (j = 0; j < ny; j++) digits[ny * i + j] = possible[nx * r + i][ny * c + j];
        }
        //
        // iterate increasing bitmaps
        //
        outerloop:
        for (int iBitMap = 0; bitMaps[iBitMap] != 0; iBitMap++) {
            //
            // test set intersections
            //
            mask = bitMaps[iBitMap];
            count = nBits(mask);
            nMask = 0;
            int needMask = 0; // digits to look for
            // If exactly as many cells meet the set as it has digits, and together they cover all
            // of its digits, those cells must hold exactly those digits. Example: digits 3 and 7
            // (mask 0x88) are candidates in only two cells of a row.
            for (i = 0; i < nxny; i++) {
                if ((digits[i] & mask) != 0) {
                    nMask++;
                    needMask |= (digits[i] & mask);
                }
            }
            if (nMask != count || needMask != mask) {
                // not found a set
                continue outerloop;
            }
            // The other candidates of those cells are dropped. Only a set that clears something
            // ends the scan.
            for (i = 0; i < nxny; i++) {
                if ((digits[i] & mask) == 0) continue;
                j = (digits[i] & (~mask));
                if (j != 0) {
                    find = true;
                    digits[i] &= mask;
                }
            }
            if (find) break outerloop;
        }
        // possible is written back only when something was removed.
        if (find) {
            if (type == 0) {
                for (j = 0; j < nxny; j++) possible[r][j] = digits[j];
            } else if (type == 1) {
                for (i = 0; i < nxny; i++) possible[i][c] = digits[i];
            } else {
                for (i = 0; i < nx; i++)
                    for (j = 0; j < ny; j++)
                        possible[nx * r + i][ny * c + j] = digits[ny * i + j];
            }
        }
        return find;
    }

    /**
     * Gets the clue board; 0 marks empty squares.
     */
    public byte[][] getClue() {
        // This returns the internal array, which the next generate call overwrites.
        return clueBoard;
    }

    /**
     * Gets the puzzle board.
     */
    public byte[][] getPuzzle() {
        // This returns the internal array that generate uses as its working board.
        return puzzBoard;
    }

    /**
     * Try to solve the puzzle by restarting from the clue and observe what kind of
     * moves can be completed until a multiple solution condition occurs or the puzzle
     * is complete. The puzzle category is then set. Depending on the puzzle, different
     * moves could still be found to complete the puzzle
     */
    private Level findLevel() {
        boolean savedFastAlg = fastAlg;
        nSCCell = nMultiple = nDS = nSSC = nSCNumber = 0;
        fastAlg = false;
        randomize = false;
        nSol = 1;
        findPossible();
        nMove = moveLimit = 0;
        // nSol starts at 1, so the first complete grid makes it 2 and ends the search after one
        // pass. The counters then show which techniques were needed.
        move(); // look solution
        fastAlg = savedFastAlg;
        return findCategory();
    }

    /**
     * Determines puzzle category based on counters during one solve pass
     */
    private Level findCategory() {
        // The grade follows the hardest step used: any guess gives DIFFICULT, otherwise any subset
        // step gives HARD, otherwise any pointing step gives MEDIUM, otherwise any hidden single
        // gives EASY, and naked singles alone give VERY_EASY.
        if (nMultiple == 0) {
            // maybe easy/very easy if all singles
            if (nDS == 0) {
                if (nSSC == 0) {
                    // maybe puzzle is very easy if only singletons and number in cell
                    if (nSCNumber == 0) return Level.VERY_EASY;
                    else return Level.EASY;
                } else return Level.MEDIUM;
            } else return Level.HARD;
        } else return Level.DIFFICULT;
    }

    //
    // check if level is compatible with selected sudoku difficulty
    //
    private boolean isAccept(final Difficulty diff, final Level level, int fill) {
        // For 9x9, some grades also pass for a neighbouring difficulty, but only at certain
        // targets. For example, an EASY grade passes for MEDIUM when the target is 32 or 33. Other
        // sizes accept every grade.
        if (nx == 3 && ny == 3) {
            switch (diff) {
                case EASY:
                    return level == Level.VERY_EASY || level == Level.EASY && fill >= 34 && fill <= 36;
                case MEDIUM:
                    return level == Level.MEDIUM || level == Level.EASY && fill >= 32 && fill <= 33 ||
                            level == Level.HARD && fill >= 28 && fill <= 29;
                case HARD:
                    return level == Level.DIFFICULT || level == Level.HARD && fill >= 25 && fill <= 27;
            }
        } else if (nx == 2 && ny == 2) return true;
        return true;
    } // isAccept

    /**
     * Debugging information.
     */
    @Override
    public String toString() {
        int i, j;
        StringBuilder buff = new StringBuilder();
        for (i = 0; i < nxny; i++) {
            for (j = 0; j < nxny; j++) buff.append(puzzBoard[i][j]);
            buff.append("\n");
        }
        for (i = 0; i < nxny; i++) buff.append("=");
        buff.append("\n");
        for (i = 0; i < nxny; i++) {
            for (j = 0; j < nxny; j++) buff.append(clueBoard[i][j]);
            buff.append("\n");
        }
        for (i = 0; i < nxny; i++) buff.append("=");
        buff.append("\n");
        buff.append("\nnsccell   : " + nSCCell);
        buff.append("\nnmultiple : " + nMultiple);
        buff.append("\nnds       : " + nDS);
        buff.append("\nnssc      : " + nSSC);
        buff.append("\nnscnumber : " + nSCNumber);
        buff.append("\n");
        return buff.toString();
    }

    /**
     * Holds the values passed to and returned from the test methods.
     */
    private static class Parameter {
        /**
         * indices is shared, not copied, so testNumber and testGuess write into the caller's
         * array.
         */
        public int nIndices, indices[], r, c;

        public Parameter() {
        }

        public void set(int nIndices, int indices[], int r, int c) {
            this.nIndices = nIndices;
            this.indices = indices;
            this.r = r;
            this.c = c;
        }
    }
}
