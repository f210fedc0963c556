/*
 * Runs a 9x9 color-lines game. It places random balls, moves a selected ball along a shortest free
 * path, and removes runs of five or more balls of one color. Three timers drive the phases, and
 * each calls back into actionPerformed. A click goes through selectCell, moveBall plans the path
 * and the move timer steps it; on arrival garbageBalls scans the lines through the ball, and the
 * disappearance timer fades and then clears any run it found. The field, the free_refs partition
 * and the garbage list are shared by these steps, and listeners receive repaint ranges and state
 * changes, with BUSY blocking clicks until the chain ends in RUNNING or LOST.
 */
package com.fenvetro.tos.ui.user.gadgets.games.lines;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.Lines;
import com.fenvetro.tos.ui.user.gadgets.games.GameState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NonNls;

public class LinesModel implements ConfigurableLayout, ActionListener
{
	public static final PropertyKey<LinesModel> KEY = new PropertyKey<>(LinesModel.class);
	public static final int COLUMNS = 9;
	public static final int ROWS = 9;
	public static final int NEXT_COUNT = 3;

	private static final int CELLS = COLUMNS * ROWS;
	private static final int COLORS = Lines.BALLS.length;
	/**
	 * The fade counter runs from 12 down to -1, one step per 50 ms tick, so a run fades over 13
	 * ticks before its cells are cleared.
	 */
	private static final int DISAPPEARANCE = 12;
	/**
	 * Delay in milliseconds for each cell step of a travelling ball; rapid_steps chooses
	 * RAPID_STEP instead.
	 */
	private static final int NORMAL_STEP = 100;
	private static final int RAPID_STEP = 20;
	private static final Random RAND = new Random();
	private static final boolean SHOW_TEST_OUTPUT = false;
	/**
	 * Vertical offsets for the selected ball's bounce, one per 40 ms tick; 18 entries make a
	 * bounce of about 720 ms before the index wraps to 0.
	 */
	private static final int[] JUMPS = { 0, -1, -1, -2, -2, -2, -3, -3, -3, -3, -3, -2, -2, -2, -1, -1, 0, 1 };
	public static final Node<GameLevel> LEVEL = Node.withCodecs("LEVEL", GameLevel.BEGINNER, l -> l.name, GameLevel::parse);
	public static final Node<Boolean> RAPID = Node.ofBoolean("RAPID");

	/**
	 * Copy-on-write, so a listener can add or remove listeners during a notification without
	 * disturbing the loop.
	 */
	private final List<LinesModelListener> listener_list = new CopyOnWriteArrayList<>();
	private final Timer disappearance_timer = Threads.createTimer(50, this);
	private final Timer jump_timer = Threads.createTimer(40, this);
	private final Timer move_timer = Threads.createTimer(NORMAL_STEP, this);
	/**
	 * Ball color per cell, or -1 when empty, indexed [row][col]; a cell's flat position is row *
	 * ROWS + col, so row 2, col 3 is 21.
	 */
	private final int[][] field = new int[COLUMNS][ROWS];
	/**
	 * Step distances from the move target: occupied cells hold -10 so they are never relaxed, and
	 * unreached free cells keep Integer.MAX_VALUE.
	 */
	private final int[][] weight_graph = new int[COLUMNS][ROWS];
	private final int[] garbage = new int[CELLS * 3];
	/**
	 * Permutation of all flat positions: entries before free_ref_pos are occupied cells and the
	 * rest are free, so a random free cell is one random index in the tail.
	 */
	private final int[] free_refs = new int[CELLS];
	private final int[] helper = new int[CELLS];

	private int garbage_count;
	private int[] next_positions = new int[NEXT_COUNT];
	private int[] next_colors = new int[NEXT_COUNT];
	/**
	 * -1 when no run is fading, otherwise the fade ticks left.
	 */
	private int disappearance_count;
	private int jump_counter;
	/**
	 * Path steps left; positive only while a ball is travelling.
	 */
	private int move_counter;
	private int free_ref_pos;
	private boolean rapid_steps;
	private int selected_ball_row;
	private int selected_ball_col;
	private int target_row;
	private int target_col;
	private int moving_row;
	private int moving_col;
	private GameLevel game_level;
	private GameState game_state;
	private int score;
	private int balls;
	/**
	 * True when the current check followed the player's move: a found run then scores, and an
	 * empty check brings in the next three balls.
	 */
	private boolean garbage_by_user;

	public LinesModel(ContextDescriptor cd) {
		ConfigurationPoint.registerChildComponent(cd, this);

		jump_timer.setInitialDelay(0);
		move_timer.setInitialDelay(0);
		disappearance_timer.setInitialDelay(0);
		game_level = GameLevel.BEGINNER;
		rapid_steps = false;
		init();
	}

	/**
	 * Resets the game to an empty, unscored board and reports INIT; selectCell ignores clicks
	 * until start sets RUNNING.
	 */
	private void init() {
		for (int i = 0; i < COLUMNS; i++)
			for (int j = 0; j < ROWS; j++)
				field[i][j] = -1;
		for (int i = 0; i < NEXT_COUNT; i++)
			next_positions[i] = next_colors[i] = -1;
		for (int i = 0; i < CELLS; i++)
			free_refs[i] = i;
		selected_ball_row = selected_ball_col = -1;
		target_row = target_col = -1;
		moving_row = moving_col = -1;
		move_timer.setDelay(rapid_steps ? RAPID_STEP : NORMAL_STEP);
		move_counter = 0;
		jump_counter = 0;
		score = 0;
		balls = garbage_count = 0;
		garbage_by_user = false;
		free_ref_pos = 0;
		disappearance_count = -1;
		Arrays.fill(garbage, -1000);
		fireGameStateChanged(GameState.INIT);
	}

	public void start(GameLevel game_level) {
		this.game_level = game_level;
		start();
	}

	/**
	 * Timers are stopped after init so no tick from an earlier game touches the new board; the
	 * starting balls then go through the same line check, which also prepares the first next
	 * balls.
	 */
	public void start() {
		init();
		jump_timer.stop();
		move_timer.stop();
		disappearance_timer.stop();
		fireGameStateChanged(GameState.RUNNING);
		garbageBalls(randBalls(game_level.abatis, false), false);
	}

	public GameLevel getGameLevel() {
		return this.game_level;
	}

	public int getScore() {
		return score;
	}

	public int getBalls() {
		return balls;
	}

	public boolean isBusy(int row, int col) {
		return field[row][col] != -1;
	}

	public int getBallColor(int row, int col) {
		return field[row][col];
	}

	public boolean isRemoved(int row, int col) {
		// The source cell is drawn empty during travel because field keeps the color there until
		// arrival.
		return move_counter > 0 && row == selected_ball_row && col == selected_ball_col;
	}

	public boolean isMovingBallHere(int row, int col) {
		return move_counter > 0 && row == moving_row && col == moving_col;
	}

	public int getMovingBallColor() {
		return getBallColor(selected_ball_row, selected_ball_col);
	}

	public boolean isSelectedBall(int row, int col) {
		return row == selected_ball_row && col == selected_ball_col;
	}

	public int getJumpAmplitude(int row, int col) {
		return (row == selected_ball_row && col == selected_ball_col) ? JUMPS[jump_counter] : 0;
	}

	public boolean isDisappearanceBall(int row, int col) {
		if (disappearance_count >= 0) {
			int val = row * ROWS + col;
			for (int i = 0; i < garbage_count; i++)
				if (garbage[i] == val)
					return true;
		}
		return false;
	}

	public double getDisappearanceScale() {
		// Falls from 1.0 at 12 by 1/12 per tick, so it is 0.5 after six ticks.
		return disappearance_count / (double)DISAPPEARANCE;
	}

	public boolean isRapidSteps() {
		return rapid_steps;
	}

	public void setRapidSteps(boolean rapid_steps) {
		this.rapid_steps = rapid_steps;
		move_timer.setDelay(this.rapid_steps ? RAPID_STEP : NORMAL_STEP);
	}

	public int getNextColor(int pos) {
		return next_colors[pos];
	}

	public int getNextPosColor(int row, int col) {
		if (!game_level.show_next_positions)
			return -1;
		int pos = row * ROWS + col;
		for (int i = 0; i < NEXT_COUNT; i++)
			if (next_positions[i] == pos)
				return next_colors[i];
		return -1;
	}

	/**
	 * With no ball bouncing, a click on a ball selects it. With a ball bouncing, a click on
	 * another ball reselects through the recursive call, which sees the timer already stopped, and
	 * a click on an empty cell tries a move.
	 */
	public void selectCell(int row, int col) {
		if (game_state != GameState.RUNNING)
			return;
		// Clear jump
		if (jump_timer.isRunning()) {
			jump_timer.stop();
			jump_counter = 0;
			fireJump();
			if (isBusy(row, col))
				selectCell(row, col);
			else
				moveBall(row, col);
		} else if (isBusy(row, col)) {
			selected_ball_row = row;
			selected_ball_col = col;
			jump_timer.start();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == jump_timer) {
			jump_counter = (jump_counter == JUMPS.length - 1) ? 0 : (jump_counter + 1);
			fireJump();
		} else if (e.getSource() == move_timer) {
			// Starts at the path length. For a path of 3, ticks at 2 and 1 draw two intermediate
			// cells, and the tick at 0 moves the color from source to target in field.
			move_counter--;
			if (move_counter > 0) {
				nextMovingPosition();
				fireDataChanged(moving_row, moving_col, moving_row, moving_col);
			} else {
				move_timer.stop();
				test();
				// free_refs is updated after each field change so it matches field before the line
				// check on the target.
				int color = field[selected_ball_row][selected_ball_col];
				field[selected_ball_row][selected_ball_col] = -1;
				updateFreeRefs(selected_ball_row * ROWS + selected_ball_col, false);
				test();
				field[target_row][target_col] = color;
				int target_field_pos = target_row * ROWS + target_col;
				updateFreeRefs(target_field_pos, true);
				test();
				garbageBalls(new int[] { target_field_pos }, true);
				test();
			}
		} else if (e.getSource() == disappearance_timer) {
			// The guard keeps -1 when the timer was started with no runs, so that case reaches the
			// clearing branch on its first tick.
			if (disappearance_count >= 0)
				disappearance_count--;
			if (disappearance_count >= 0) {
				fireDataChanged(0, 0, COLUMNS - 1, ROWS - 1);
			} else {
				disappearance_timer.stop();
				test();
				testGarbage();
				for (int i = 0; i < garbage_count; i++) {
					field[garbage[i] / ROWS][garbage[i] % ROWS] = -1;
					updateFreeRefs(garbage[i], false);
				}
				test();
				if (garbage_by_user) {
					if (garbage_count <= 0) {
						// If there is no garbage place next three balls
						int[] balls = randBalls(3, true);
						garbageBalls(balls, false);
						return;
					}
					// Points grow with the square of the excess over four: 5 balls give 5, 6 give
					// 8 and 9 give 29.
					score += 4 + (garbage_count - 4) * (garbage_count - 4);
					this.balls += garbage_count;
				} else
					prepareNextBalls();
				fireDataChanged(0, 0, COLUMNS - 1, ROWS - 1);
				// An emptied board is refilled with the level's starting count; a full board ends
				// the game.
				if (getUsedCells() == 0)
					garbageBalls(randBalls(game_level.abatis, false), false);
				else if (getUsedCells() == CELLS)
					fireGameStateChanged(GameState.LOST);
				else
					fireGameStateChanged(GameState.RUNNING);
			}
		}
	}

	/**
	 * Counts occupied cells by scanning field; the count must equal free_ref_pos.
	 */
	private int getUsedCells() {
		int used_cells = 0;
		for (int row = 0; row < ROWS; row++)
			for (int col = 0; col < COLUMNS; col++)
				if (field[row][col] != -1)
					used_cells++;
		if (used_cells != free_ref_pos)
			trace("Check used cell ERROR");
		return used_cells;
	}

	/**
	 * Keeps the free_refs partition by swapping. Adding swaps the position from the free tail to
	 * index free_ref_pos and grows the occupied prefix. Removing swaps it with the last occupied
	 * entry and shrinks the prefix.
	 */
	private void updateFreeRefs(int field_pos, boolean add) {
		boolean not_found = true;

		if (add) {
			for (int i = free_ref_pos; i < CELLS; i++)
				if (free_refs[i] == field_pos) {
					free_refs[i] = free_refs[free_ref_pos];
					free_refs[free_ref_pos] = field_pos;
					free_ref_pos++;
					not_found = false;
					break;
				}
		} else {
			for (int i = 0; i < free_ref_pos; i++)
				if (free_refs[i] == field_pos) {
					free_refs[i] = free_refs[free_ref_pos - 1];
					free_refs[free_ref_pos - 1] = field_pos;
					free_ref_pos--;
					not_found = false;
					break;
				}
		}
		if (not_found)
			trace("LinesModel: updateFreeRefs ERROR!");
	}

	/**
	 * Draws up to three colors and, when positions are shown, distinct free cells, by
	 * swap-removing each choice from helper; fewer are drawn when fewer cells are free.
	 */
	private void prepareNextBalls() {
		if (!game_level.show_next_colors)
			return;
		for (int i = 0; i < NEXT_COUNT; i++)
			next_positions[i] = next_colors[i] = -1;
		System.arraycopy(free_refs, free_ref_pos, helper, 0, CELLS - free_ref_pos);
		int cnt = CELLS - free_ref_pos;
		for (int i = 0; i < NEXT_COUNT && cnt > 0; i++, cnt--) {
			next_colors[i] = RAND.nextInt(COLORS);
			if (game_level.show_next_positions) {
				int helper_pos = RAND.nextInt(cnt);
				next_positions[i] = helper[helper_pos];
				helper[helper_pos] = helper[cnt - 1];
			}
		}
	}

	/**
	 * Places count balls and returns their flat positions, with -1 where no free cell was left.
	 * With use_prepared, the first three take the prepared colors and cells. A prepared cell that
	 * has since been filled is replaced by a random free cell that is not another prepared cell.
	 */
	private int[] randBalls(int count, boolean use_prepared) {
		int[] field_positions = new int[count];

		Arrays.fill(field_positions, -1);
		for (int i = 0; i < count; i++) {
			test();
			int color = -1;
			int field_pos = -1;
			int ref_pos = -1;
			if (game_level.show_next_colors && use_prepared && i < NEXT_COUNT) {
				color = next_colors[i];
				if (game_level.show_next_positions) {
					for (int j = free_ref_pos; j < CELLS; j++)
						if (free_refs[j] == next_positions[i]) {
							ref_pos = j;
							field_pos = next_positions[i];
							break;
						}
					if (color != -1 && ref_pos == -1) {
						int cnt = 0;
						for (int j = free_ref_pos; j < CELLS; j++) {
							boolean used = false;
							for (int k = 0; k < NEXT_COUNT; k++)
								if (free_refs[j] == next_positions[k])
									used = true;
							if (!used)
								helper[cnt++] = free_refs[j];
						}
						if (cnt > 0) {
							field_pos = helper[RAND.nextInt(cnt)];
							for (int j = free_ref_pos; j < CELLS; j++)
								if (field_pos == free_refs[j]) {
									ref_pos = j;
									break;
								}
						}
					}
				} else if (color != -1 && free_ref_pos < CELLS) {
					ref_pos = free_ref_pos + RAND.nextInt(CELLS - free_ref_pos);
					field_pos = free_refs[ref_pos];
				}
			} else if (free_ref_pos < CELLS) {
				color = RAND.nextInt(COLORS);
				ref_pos = free_ref_pos + RAND.nextInt(CELLS - free_ref_pos);
				field_pos = free_refs[ref_pos];
			}
			if (field_pos != -1) {
				if (color == -1)
					trace("randBall() Error: color is -1. Value must be skiped.");
				int field_row = field_pos / ROWS;
				int field_col = field_pos % ROWS;
				if (field[field_row][field_col] != -1)
					trace("LinesModel: randBalls(): ERROR: Field already used!");
				field[field_row][field_col] = color;
				field_positions[i] = field_pos;
				// Moves the chosen entry into the occupied prefix, as updateFreeRefs does.
				free_refs[ref_pos] = free_refs[free_ref_pos];
				free_refs[free_ref_pos] = field_pos;
				free_ref_pos++;
				test();
			}
		}
		fireDataChanged(0, 0, COLUMNS - 1, ROWS - 1);
		return field_positions;
	}

	/**
	 * Checks the horizontal, vertical and two diagonal lines through each position, stopping at
	 * the first -1. A line counts when four or more neighbours share the ball's color, and the
	 * ball itself is then added. With nothing found, the timer still starts with the counter at
	 * -1.
	 */
	private void garbageBalls(int[] field_positions, boolean by_user) {
		garbage_by_user = by_user;
		garbage_count = 0;
		for (int i = 0; i < field_positions.length; i++) {
			if (field_positions[i] == -1)
				break;
			int count = garbage_count;
			int row = field_positions[i] / ROWS;
			int col = field_positions[i] % ROWS;
			garbage_count += garbageLine(row, col, garbage_count, 0, -1, 0, 1);
			garbage_count += garbageLine(row, col, garbage_count, -1, 0, 1, 0);
			garbage_count += garbageLine(row, col, garbage_count, -1, -1, 1, 1);
			garbage_count += garbageLine(row, col, garbage_count, -1, 1, 1, -1);
			if (count != garbage_count)
				garbage[garbage_count++] = row * ROWS + col;
		}
		if (garbage_count == 0) {
			disappearance_timer.start();
		} else {
			fireGameStateChanged(GameState.BUSY);
			testGarbage();
			// Several placed balls can share a run, so the list is sorted and duplicates are
			// removed in place; garbage_count is at least 1 here.
			Arrays.sort(garbage, 0, garbage_count);
			int pos = 0;
			for (int i = 1; i < garbage_count; i++)
				if (garbage[pos] != garbage[i])
					garbage[++pos] = garbage[i];
			garbage_count = pos + 1;
			// Start disappearance of balls.
			disappearance_count = DISAPPEARANCE;
			disappearance_timer.start();
		}
	}

	/**
	 * Gives each reachable free cell its step distance from the target, by depth-first relaxation
	 * that rewrites a cell whenever a shorter distance reaches it. The source is marked free so it
	 * can be reached; its weight becomes the move count, or 0 if it stays unreached.
	 */
	private void calculateOptimalPath() {
		for (int i = 0; i < COLUMNS; i++) {
			for (int j = 0; j < ROWS; j++) {
				weight_graph[i][j] = (field[i][j] == -1) ? Integer.MAX_VALUE : -10;
			}
		}
		weight_graph[selected_ball_row][selected_ball_col] = Integer.MAX_VALUE;
		weight_graph[target_row][target_col] = 0;
		markGraphNodes(target_row, target_col, 1);
		int weight = weight_graph[selected_ball_row][selected_ball_col];
		move_counter = (weight != Integer.MAX_VALUE) ? weight : 0;
	}

	/**
	 * Moves to the neighbour, tried up, down, left, right, whose distance equals the already
	 * decremented counter, so each tick goes one step nearer the target.
	 */
	private void nextMovingPosition() {
		if (checkWeight(moving_row - 1, moving_col))
			moving_row--;
		else if (checkWeight(moving_row + 1, moving_col))
			moving_row++;
		else if (checkWeight(moving_row, moving_col - 1))
			moving_col--;
		else if (checkWeight(moving_row, moving_col + 1))
			moving_col++;
	}

	private void moveBall(int row, int col) {
		target_row = row;
		target_col = col;
		moving_row = selected_ball_row;
		moving_col = selected_ball_col;
		calculateOptimalPath();
		// The target cannot be reached, so nothing moves and the state stays RUNNING.
		if (move_counter == 0)
			return;
		fireGameStateChanged(GameState.BUSY);
		move_timer.start();
	}

	private void markGraphNodes(int row, int col, int weight) {
		markNode(row - 1, col, weight);
		markNode(row + 1, col, weight);
		markNode(row, col - 1, weight);
		markNode(row, col + 1, weight);
	}

	private void markNode(int row, int col, int weight) {
		if (row < 0 || row >= COLUMNS || col < 0 || col >= ROWS)
			return;
		// Occupied cells hold -10 and are never entered, and a cell is revisited only when a
		// shorter distance reaches it, which ends the recursion.
		if (weight_graph[row][col] > weight) {
			weight_graph[row][col] = weight;
			markGraphNodes(row, col, weight + 1);
		}
	}

	private boolean checkWeight(int row, int col) {
		return row >= 0 && row < COLUMNS && col >= 0 && col < ROWS && weight_graph[row][col] == move_counter;
	}

	/**
	 * Counts same-colored neighbours on both sides and writes them after pos. Under four returns
	 * 0, so the next check overwrites those entries.
	 */
	private int garbageLine(int row, int col, int pos, int row_inc1, int col_inc1, int row_inc2, int col_inc2) {
		int result = garbageHalfLine(row, col, pos, row_inc1, col_inc1);
		result += garbageHalfLine(row, col, pos + result, row_inc2, col_inc2);
		return (result >= 4) ? result : 0;
	}

	private int garbageHalfLine(int row, int col, int garbage_pos, int inc_row, int inc_col) {
		int color = field[row][col];
		int result = 0;
		while (true) {
			row += inc_row;
			col += inc_col;
			if (row < 0 || row >= COLUMNS || col < 0 || col >= ROWS || field[row][col] != color)
				break;
			garbage[garbage_pos] = row * ROWS + col;
			garbage_pos++;
			result++;
		}
		return result;
	}

	public void addLinesModelListener(LinesModelListener listener) {
		if (listener == null)
			return;
		listener_list.add(listener);
	}

	public void removeLinesModelListener(LinesModelListener listener) {
		if (listener == null)
			return;
		listener_list.remove(listener);
	}

	private void fireJump() {
		fireDataChanged(selected_ball_row, selected_ball_col, selected_ball_row, selected_ball_col);
	}

	private void fireDataChanged(int row1, int col1, int row2, int col2) {
		for (LinesModelListener listener : listener_list)
			listener.dataChanged(row1, col1, row2, col2);
	}

	private void testGarbage() {
	}

	private static void printArray(int[] array, boolean show_minus, @NonNls String title) {
	}

	private void test() {
	}

	private void trace(@NonNls String message) {
	}

	/**
	 * Listeners are told even when the state did not change.
	 */
	private void fireGameStateChanged(GameState new_state) {
		if (game_state != new_state)
			game_state = new_state;
		for (LinesModelListener listener : listener_list)
			listener.gameStatusChanged(game_state);
	}

	@Override
	public void configure(Preferences node) {
		loadConfiguration(node);
	}

	@Override
	public void loadConfiguration(Preferences prefs) {
		// If either read throws, init is skipped and any field already read keeps its new value;
		// on success init resets the board and applies the speed to the move timer.
		try {
			game_level = prefs.get(LEVEL);
			rapid_steps = prefs.get(RAPID);
			init();
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	public void storeConfiguration(Preferences prefs) {
		prefs.put(LEVEL, game_level);
		prefs.put(RAPID, rapid_steps);
	}

	@Override @NonNls
	public String getLayoutName() {
		return "LINES";
	}
}
