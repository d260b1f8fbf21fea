/*
 * A JUnit suite that drives the running sketch with AWT mouse events, then checks its public
 * fields and the pixels it drew. start() collects the CSV rows expected on the ring and launches
 * the sketch once, stopping its loop so frames are drawn only through frame(). reset() restores
 * the radius, rotation, selections and pointer before each test. The helpers hover, click,
 * clickBeside and drag post events and draw frames, while assertColour, curveReaches and assertBar
 * read pixels back. All tests share the one sketch and the courses list, and take the ring's
 * centre to be (425, 250).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PGraphics;

/**
 * Starts the real sketch once, under the display that .ci/run starts, and works it as a user does:
 * AWT mouse events on the sketch, one redraw() a frame, then what it computed and what it drew.
 */
public class SketchTest
{
	/**
	 * Button masks for mouse(), which turns each one into the matching button number and any other
	 * value into no button.
	 */
	static final int LEFT = InputEvent.BUTTON1_DOWN_MASK;
	static final int RIGHT = InputEvent.BUTTON3_DOWN_MASK;

	/**
	 * One sketch instance that every test shares; start() creates it.
	 */
	static _20 sketch;
	/** The rows of data3.csv whose column 3 is Υ or Ε, in file order. */
	static List<String[]> courses = new ArrayList<String[]>();

	@BeforeClass
	public static void start() throws Exception
	{
		byte[] csv = SketchTest.class.getResourceAsStream("/data/data3.csv").readAllBytes();
		for (String line : new String(csv, StandardCharsets.UTF_8).split("\n"))
		{
			// A limit of -1 keeps trailing empty fields, so indexes up to 10 exist even when a row
			// ends in blanks.
			String[] row = line.split(",", -1);
			if (row[3].equals("\u03a5") || row[3].equals("\u0395"))
			{
				courses.add(row);
			}
		}
		sketch = new _20();
		PApplet.runSketch(new String[] {"_20"}, sketch);
		// Waits until a few frames have run, so setup and the first draws are done before the loop
		// stops.
		waitFor(() -> sketch.frameCount > 2);
		sketch.noLoop();
		// Lets any frame still in progress finish, so later frameCount checks only count redraws
		// made by the tests.
		Thread.sleep(200);
	}

	@Before
	public void reset() throws Exception
	{
		sketch.r = 150;
		sketch.interact_new.deg = 0;
		Arrays.fill(sketch.interact_new.checked, 0);
		// Moves the pointer to (0, 0) and redraws, so a hover left over from the last test does
		// not carry over.
		mouse(MouseEvent.MOUSE_MOVED, 0, 0, 0);
		frame();
	}

	@Test
	public void ringKeepsMandatoryAndElectiveRowsAndSetsSemestersApart()
	{
		// Sketch rows start at index 1, so sketch row i pairs with courses entry i - 1.
		assertEquals(courses.size(), sketch.h_m_l);
		float step = PApplet.TWO_PI / (sketch.h_m_l + 10);
		int gaps = 0;
		for (int i = 1; i <= sketch.h_m_l; i++)
		{
			String[] row = courses.get(i - 1);
			assertEquals(row[4], sketch.all[i][4]);
			// Mandatory rows expect column 9 in the sketch's column 10, and electives expect
			// column 10.
			assertEquals(row[3].equals("\u03a5") ? row[9] : row[10], sketch.all[i][10]);
			assertEquals(150, PApplet.dist(425, 250, sketch.draw_circle_new.x[i], sketch.draw_circle_new.y[i]), 0.01);
			if (i > 1)
			{
				boolean newSemester = Integer.parseInt(row[0]) < Integer.parseInt(courses.get(i - 2)[0]);
				// Adding TWO_PI first keeps the turn positive where atan2 wraps: angles -3.1 after
				// 3.1 give -6.2 + 6.283 ≈ 0.083.
				float turn = (angle(i) - angle(i - 1) + PApplet.TWO_PI) % PApplet.TWO_PI;
				assertEquals("steps before course " + i, newSemester ? 2 : 1, turn / step, 0.001);
				gaps += newSemester ? 1 : 0;
			}
		}
		// Nine changes of semester, one for each move between the ten semesters.
		assertEquals(9, gaps);
	}

	@Test
	public void labelsStandOutsideTheirDotsAndLightUpWhenHoveredOrSelected() throws Exception
	{
		// With nothing hovered or selected, the outer band on course 2's ray shows the alw colour
		// and the inner band only background.
		assertColour(sketch.alw, 2, 183, 205);
		assertColour(sketch.bg, 2, 156, 176);

		int left = index("ΠΛ501");
		click(left, LEFT);
		hover(6);
		assertColour(sketch.on, 6, 183, 205);
		assertColour(sketch.selected, left, 183, 205);
		assertColour(sketch.bg, left, 160, 176);
		assertColour(sketch.alw, 2, 183, 205);
	}

	@Test
	public void hoverHighlightsTheNearestCourseAndNamesItInTheBottomBar() throws Exception
	{
		hover(5);
		assertEquals(5, sketch.interact_new.closer_l);
		assertColour(sketch.on, 5, 144, 156);
		assertBar(sketch.height - 30, 17, "1o εξάμηνο, Αισθητική (ΘΕ102), 5 ects, ");

		hover(sketch.h_m_l);
		assertBar(sketch.height - 30, 17, "10o εξάμηνο, Πτυχιακή εργασία (ΠΕ01), 20 ects, ");
	}

	@Test
	public void leftClickSelectsAndRightClickDeselects() throws Exception
	{
		click(7, LEFT);
		// checked holds 1 for a selected course and 0 otherwise, as floats.
		assertEquals(1, sketch.interact_new.checked[7], 0);
		click(7, RIGHT);
		assertEquals(0, sketch.interact_new.checked[7], 0);
	}

	@Test
	public void clickFartherThanFivePixelsFromEveryDotChangesNothing() throws Exception
	{
		click(7, LEFT);
		// Clicks 6 px below the dot, one pixel past the 5 px reach the test name gives.
		clickBeside(7, RIGHT);
		clickBeside(8, LEFT);
		// Only course 7, selected by the first real click, may be set.
		float[] checked = new float[sketch.interact_new.checked.length];
		checked[7] = 1;
		assertTrue(Arrays.equals(checked, sketch.interact_new.checked));
	}

	@Test
	public void topBarTotalsTheSelectedEctsBySemesterAndTheThesisInTheTenth() throws Exception
	{
		// The last course of the first and of the ninth semester, and the thesis.
		click(5, LEFT);
		click(sketch.h_m_l - 1, LEFT);
		click(sketch.h_m_l, LEFT);
		// The extra frames let the totals catch up with the last click; 5 + 5 + 20 gives 30.
		frame();
		frame();
		assertEquals(30, sketch.count_new.ects);
		assertBar(0, 15, "ects ανά εξάμηνο: 1ο: 5, 2ο: 0, 3ο: 0, 4ο: 0, 5ο: 0, 6ο: 0, 7ο: 0, 8ο: 0, 9ο: 5, 10ο: 20, σύνολο:30");
	}

	@Test
	public void chainsJoinEachCourseToTheCoursesItNames() throws Exception
	{
		hover(index("ΠΛ501"));
		assertTrue(curveReaches("ΠΛ401"));
		assertTrue(curveReaches("ΗΧ401"));
		assertTrue(!curveReaches("ΗΧ301"));

		hover(index("ΗΧ401"));
		assertTrue(curveReaches("ΗΧ301"));
		assertTrue(curveReaches("ΠΛ201"));
	}

	@Test
	public void leftDragTurnsTheRingWithThePointerOnBothHalves() throws Exception
	{
		int right = 1;
		int left = index("ΠΛ501");
		// Course 1 lies right of the centre and ΠΛ501 left of it, so the drags cover both halves.
		assertTrue(sketch.draw_circle_new.x[right] > 425 && sketch.draw_circle_new.x[left] < 425);
		for (int i : new int[] {right, left})
		{
			float before = sketch.draw_circle_new.y[i];
			drag(i, LEFT, 0, 20);
			assertTrue("course " + i + " follows the pointer down", sketch.draw_circle_new.y[i] > before + 5);
		}
	}

	@Test
	public void rightDragZooms() throws Exception
	{
		drag(1, RIGHT, 0, 50);
		// A 50 px downward drag takes r from 150 to 160, one pixel of radius for every five of
		// drag.
		assertEquals(160, sketch.r, 0.001);
	}

	@Test
	public void radiusIsHeldWithin50And400() throws Exception
	{
		drag(1, RIGHT, 0, -1000);
		assertEquals(50, sketch.r, 0);
		drag(1, RIGHT, 0, 2000);
		assertEquals(400, sketch.r, 0);
	}

	@Test
	public void smallCirclesShowHelpAndAbout() throws Exception
	{
		// The pointer is over the first small circle, which sets interf_new.on to 1; the second
		// frame draws the help text.
		mouse(MouseEvent.MOUSE_MOVED, 0, 15, sketch.height - 60);
		frame();
		assertEquals(1, sketch.interf_new.on);
		frame();
		assertBar(sketch.height - 30, 9, "αριστερό και δεξί κλικ πάνω στις βούλες για επιλογή και αποεπιλογή μαθημάτων, αριστερό και δεξί τράβηγμα για γύρισμα και μεγέθυνση, οι καμπύλες αναπαριστούν τις αλυσίδες ");

		mouse(MouseEvent.MOUSE_MOVED, 0, 15, sketch.height - 40);
		frame();
		frame();
		assertBar(sketch.height - 30, 12, "δημιουργήθηκε ως μέρος ατομικής εργασίας στο τμήμα Τεχνών Ήχου και Εικόνας, έκδοση 0.2");
	}

	static float angle(int i)
	{
		return PApplet.atan2(sketch.draw_circle_new.y[i] - 250, sketch.draw_circle_new.x[i] - 425);
	}

	static int index(String code)
	{
		for (int i = 0; i < courses.size(); i++)
		{
			// Columns 1 and 2 together form a code such as ΠΛ501. The result is 1-based to match
			// the sketch's arrays, and an unknown code fails with the code as its message.
			if ((courses.get(i)[1] + courses.get(i)[2]).equals(code))
			{
				return i + 1;
			}
		}
		throw new AssertionError(code);
	}

	/** The brightest pixel within 3 px of the ray through dot i, between the two distances from the centre, is the colour. */
	static void assertColour(int expected, int i, int from, int to)
	{
		float a = angle(i);
		// Starting from bg means a band with nothing brighter in it reports the background.
		int best = sketch.bg;
		for (int d = from; d <= to; d++)
		{
			for (int side = -3; side <= 3; side++)
			{
				// d steps outward along the ray, and side steps across it along the perpendicular
				// (-sin a, cos a).
				int c = sketch.get(Math.round(425 + d * PApplet.cos(a) - side * PApplet.sin(a)), Math.round(250 + d * PApplet.sin(a) + side * PApplet.cos(a)));
				// Only the blue channel decides which pixel is brightest.
				if ((c & 0xff) > (best & 0xff))
				{
					best = c;
				}
			}
		}
		for (int shift = 0; shift < 24; shift += 8)
		{
			// Compares blue, green and red within 2 each, leaving alpha out.
			assertEquals(expected >> shift & 0xff, best >> shift & 0xff, 2);
		}
	}

	/** Whether a curve in the hovered colour comes within 10 px of the course's dot, inside the ring. */
	static boolean curveReaches(String code)
	{
		int i = index(code);
		for (int x = -10; x <= 10; x++)
		{
			for (int y = -10; y <= 10; y++)
			{
				float px = sketch.draw_circle_new.x[i] + x, py = sketch.draw_circle_new.y[i] + y;
				int c = sketch.get(Math.round(px), Math.round(py));
				// The point must lie more than 4 px inside the ring, and the pixel needs red under
				// 16, blue over 60 and green within 8 of blue.
				if (PApplet.dist(425, 250, px, py) < sketch.r - 4 && (c >> 16 & 0xff) < 16 && (c & 0xff) > 60 && Math.abs((c >> 8 & 0xff) - (c & 0xff)) <= 8)
				{
					return true;
				}
			}
		}
		return false;
	}

	/** The bar from y to y+30 reads the text as the sketch draws it there, pixel for pixel. */
	static void assertBar(int y, int size, String text)
	{
		// Draws the expected bar off screen with the sketch's font, colours and centring, then
		// counts every pixel that differs from the sketch's.
		PGraphics bar = sketch.createGraphics(sketch.width, 30);
		bar.smooth();
		bar.beginDraw();
		bar.background(sketch.bg);
		bar.textFont(sketch.font, size);
		bar.textAlign(PApplet.CENTER, PApplet.CENTER);
		bar.fill(sketch.selected);
		bar.text(text, sketch.width / 2, 15);
		bar.endDraw();
		int differ = 0;
		for (int x = 0; x < sketch.width; x++)
		{
			for (int j = 0; j < 30; j++)
			{
				differ += bar.get(x, j) == sketch.get(x, y + j) ? 0 : 1;
			}
		}
		assertEquals(text, 0, differ);
	}

	/** Two frames: the dots and labels show the nearest course that the frame before found. */
	static void hover(int i) throws Exception
	{
		mouse(MouseEvent.MOUSE_MOVED, 0, Math.round(sketch.draw_circle_new.x[i]), Math.round(sketch.draw_circle_new.y[i]));
		frame();
		frame();
	}

	static void click(int i, int button) throws Exception
	{
		hover(i);
		// Presses at sketch.mouseX and mouseY, where hover just put the pointer.
		mouse(MouseEvent.MOUSE_PRESSED, button, sketch.mouseX, sketch.mouseY);
	}

	static void clickBeside(int i, int button) throws Exception
	{
		int x = Math.round(sketch.draw_circle_new.x[i]);
		int y = Math.round(sketch.draw_circle_new.y[i]) + 6;
		mouse(MouseEvent.MOUSE_MOVED, 0, x, y);
		frame();
		mouse(MouseEvent.MOUSE_PRESSED, button, x, y);
	}

	static void drag(int i, int button, int dx, int dy) throws Exception
	{
		click(i, button);
		// Drags from the pressed point by (dx, dy), then draws one frame to show the result.
		mouse(MouseEvent.MOUSE_DRAGGED, button, sketch.mouseX + dx, sketch.mouseY + dy);
		frame();
	}

	static void mouse(int id, int mask, int x, int y) throws Exception
	{
		int button = mask == LEFT ? MouseEvent.BUTTON1 : mask == RIGHT ? MouseEvent.BUTTON3 : MouseEvent.NOBUTTON;
		// Runs on the AWT event thread and waits there until dispatchEvent returns, with a click
		// count of 1 and no popup trigger.
		EventQueue.invokeAndWait(() -> sketch.dispatchEvent(new MouseEvent(sketch, id, System.currentTimeMillis(), mask, x, y, 1, false, button)));
	}

	/** Draws one frame of the stopped sketch and waits for it. */
	static void frame() throws Exception
	{
		int before = sketch.frameCount;
		sketch.redraw();
		// frameCount goes up once the requested frame has been drawn.
		waitFor(() -> sketch.frameCount > before);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Polls every 20 ms, up to 500 times (about 10 s). If the condition is still false after
		// that, the assert below fails the test.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}
}
