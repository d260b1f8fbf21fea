/*
 * Reads a comma-separated table and keeps the rows whose column 3 holds one of two marker values.
 * It draws each kept row as a dot on a circle, with its column 4 label outside the dot, curves
 * linking rows whose code lists name each other, and header and footer sums. setup loads the font,
 * then data_read fills data and data_organise copies the kept rows into all, which every drawing
 * class reads up to h_m_l. Each frame, draw runs the classes in a fixed order: interact.closer and
 * lines use the positions draw_circle computes, and count must fill s_ects before interf prints
 * and clears it. Clicks toggle checked entries, and drags change the shared deg and r.
 */
import processing.core.PApplet;
import processing.core.PFont;

public class _20 extends PApplet
{
	interf interf_new = new interf();
	interact interact_new = new interact();
	data_read data_read_new = new data_read();
	data_organise data_organise_new = new data_organise();
	draw_circle draw_circle_new = new draw_circle();
	draw_letters draw_letters_new = new draw_letters();
	lines lines_new = new lines();
	count count_new = new count();
	
	int selected = color(100, 255, 255);
	int on = color(0, 255, 255);
	int alw = color(35, 177, 230);
	int bg = color(0, 0, 0);
	int curs = color(255, 0, 0);	
	
	int file_width = 11;
	int file_height = 200;
	
	/**
	 * Raw table indexed by CSV row and column; only the first file_height rows and file_width
	 * columns are filled.
	 */
	String[][] data = new String[file_height+10][file_width+10];
	
	float r = 150;
	
	/**
	 * Count of kept rows, stored in all[1] to all[h_m_l], so index 0 of all and of the per-row
	 * arrays is left unused.
	 */
	int h_m_l;
	String[][] all = new String[file_height+10][file_width+10];
	
	PFont font;
	
	public void setup()
	{
		smooth();
		size(850, 500);
		frameRate(30);
		
		font = loadFont("verdana_24.vlw");
		textFont(font, 12);
		
		data_read_new.run();
		data_organise_new.run();
		draw_circle_new.initiate();
		draw_letters_new.initiate();
	}
	
	public void draw()
	{		
		background(bg);
		draw_circle_new.run();
		draw_letters_new.run();
		interact_new.closer();
		lines_new.run();
		count_new.run();
		interf_new.run();
		interf_new.info();
	}
	
	public void mousePressed()
	{
		// closer_l is the nearest dot from this frame's closer() call, and a click counts only
		// within 5 pixels of it.
		if (interact_new.closer_distance < 5)
		{
			if (mouseButton == LEFT)
			{
				interact_new.checked[interact_new.closer_l] = 1;
			}
			if (mouseButton == RIGHT)
			{
				interact_new.checked[interact_new.closer_l] = 0;
			}
		}
	}
	
	public void mouseDragged()
	{
		if (mouseButton == LEFT)
		{
			if (mouseX > width/2)
			{	
				// The sign flips between the two halves so the circle turns with the pointer; with
				// height 500, a 250 pixel vertical drag changes deg by 1 radian.
				interact_new.deg = interact_new.deg + map(mouseY-pmouseY, 0, height/2, 0, 1);
			}
			else
			{
				interact_new.deg = interact_new.deg - map(mouseY-pmouseY, 0, height/2, 0, 1);
			}
		}

		if (mouseButton == RIGHT)
		{	
			// Both axes add to the radius, 250 pixels adding 50, and the result is clamped to
			// 50..400.
			r = r + map(mouseY-pmouseY, 0, height/2, 0, 50) + map(mouseX-pmouseX, 0, height/2, 0, 50);
			
			if (r<50)
			{
				r = 50;
			}
			if (r>400)
			{
				r = 400;
			}
		}
	}
	
	class count
	{
		int ects;
		int[] s_ects = new int[11];
	
		public void run()
		{		
			// Rebuilt every frame from checked by summing column 10 of each checked row.
			ects = 0;
		
			for (int i=1; i<=h_m_l; i++)
			{
				if (interact_new.checked[i] == 1)
				{
				ects = ects + parseInt(all[i][10]);
				}
			}
		
			// s_ects[group] only accumulates here; interf.run clears it after printing, so this
			// must run before interf.run each frame.
			int group = 1;
		
			// a drop in column 0 starts the next group
			for (int i=1; i<h_m_l; i++)
			{
				if (interact_new.checked[i] == 1)
				{
				s_ects[group] = s_ects[group] + parseInt(all[i][10]);
				}		
			
				// A group also closes at the second-to-last row. The loop stops before h_m_l, so
				// the last row joins no group sum, and when checked it adds a fixed 20 to
				// s_ects[10] instead.
				if (parseInt(all[i][0]) > parseInt(all[i+1][0]) || i == h_m_l-1)
				{
					group++;
				}			
			}
			
			if (interact_new.checked[h_m_l] == 1)
			{
				s_ects[10] = s_ects[10] + 20;
			}
		}
	}
	
	class data_organise
	{
		public void run()
		{		
			for (int i=0; i < file_height; i++)
			{
				// Rows with either marker are copied in file order, starting at index 1 because
				// the count is incremented first.
				if (data[i][3].equals("\u03a5") ||  data[i][3].equals("\u0395"))
				{
					h_m_l++;
					for (int j=0; j <= file_width; j++)
					{
						all[h_m_l][j] = data[i][j];
					}
				}
			}		
			
			for (int i=1; i <= h_m_l; i++)
			{		
				// For first-marker rows, column 10 is taken from column 9, so column 10 is the
				// value summed and shown for every kept row.
				if (all[i][3].equals("\u03a5"))
				{
					all[i][10] = all[i][9];
				}
			}	
		}
	}
	
	String[] pieces = new String[file_width+10];
	String[] lines = new String[file_height+10];	
	class data_read
	{
		public void run()
		{		
			lines = loadStrings("data3.csv");
		
			for (int i=0; i < file_height; i++)
			{
				pieces = split(lines[i], ",");
			
				for (int j=0; j < file_width; j++)
				{
					data[i][j] = pieces[j] ;
				}
			}
		}
	}
	
	class draw_circle
	{
		float rands;
		float[] x = new float[1000];
		float[] y = new float[1000];

		public void initiate()
		{
		}
	
		public void run()
		{
			rands = 0;
		
			// Lays out h_m_l+10 equal slots at radius r, offset by deg. When column 0 drops
			// between consecutive rows, one slot is skipped to leave a gap between groups; for
			// example, 30 rows give a step of TWO_PI/40, about 0.157 radians.
			for (int i =1; i <= h_m_l+10; i++)
			{
				x[i] = width/2 + r*cos(rands+interact_new.deg);
				y[i] = height/2 + r*sin(rands+interact_new.deg);
			
				rands = rands + TWO_PI/(h_m_l+10);
			
				if ( i<h_m_l  &&  parseInt(all[i][0])>parseInt(all[i+1][0]) )
				{
					rands = rands + TWO_PI/(h_m_l+10);
				}
			}
		
			for (int i=1;i<=h_m_l;i++)
			{
				fill(alw);

				if (interact_new.checked[i] == 1)
				{
				// Checked dots get zero alpha and the nearest dot takes the background colour, so
				// the number drawn below shows in their place.
				fill(255, 206, 6, 0);
				}

				noStroke();
				
				if (interact_new.closer_l == i)
				{
				fill(bg);
				}

				ellipse(x[i], y[i], 7, 7);
			}
		
			for (int i=1;i<=h_m_l;i++)
			{
				if (interact_new.closer_l == i)
				{
				fill(on);
					
					if (interact_new.checked[i] == 1)
					{
					fill(selected);
					}
			
				textFont(font, 12);
				text(parseInt(all[i][10]), x[i], y[i]);
				}

				if (interact_new.checked[i] == 1)
				{
				fill(selected);
			
				textFont(font, 12);
				text(parseInt(all[i][10]), x[i], y[i]);
				}			
			}
		}
	}
	
	class draw_letters
	{
		float rands;
		float[] x = new float[1000];
		float[] y = new float[1000];

		public void initiate()
		{		
		}
	
		public void run()
		{
			textFont(font, 12);
		
			rands = 0;
		
			for (int i =1; i <= h_m_l+10; i++)
			{
				// Same slot layout as draw_circle but 30 units further out, so each label sits
				// beyond its dot.
				x[i] = width/2 + (r+30)*cos(rands+interact_new.deg);
				y[i] = height/2 + (r+30)*sin(rands+interact_new.deg);
			
				rands = rands + TWO_PI/(h_m_l+10);
			
				if ( i<h_m_l  &&  parseInt(all[i][0])>parseInt(all[i+1][0]) )
				{
					rands = rands + TWO_PI/(h_m_l+10);
				}		
			}		
		
			for (int i=1;i<=h_m_l;i++)
			{
				pushMatrix();
				translate(x[i], y[i]);
			
				// Right-half labels are left-aligned and left-half labels right-aligned and turned
				// a further PI, so the text reads outward on both sides.
				if (x[i] > width/2)
				{				
					textAlign(LEFT, CENTER);
					rotate((TWO_PI/(h_m_l+2.2f))*i+interact_new.deg);
				}
				else
				{
					textAlign(RIGHT, CENTER);
					rotate((TWO_PI/(h_m_l+2.2f))*i + PI+interact_new.deg);
				}

				fill(alw);
			
				if (interact_new.closer_l == i)
				{
				fill(on);
				}
				if (interact_new.checked[i] == 1)
				{
				fill(selected);
				}
			
				text(all[i][4], 0, 0);

				popMatrix();
			}
		}
	}
	
	class interact
	{
		float deg;
		float closer_distance;
		int closer_l;
		float [] checked = new float[1000];
	
		public void rotation()
		{
			deg = map(mouseX, 0, width, 0, 10);
		}
	
		public void zoom()
		{
			r = mouseY;
		}
	
		public void closer()
		{
			// A linear scan keeps the smallest distance, and on a tie the earlier row stays. It
			// reads draw_circle positions, so it must follow draw_circle.run.
			closer_distance = 100000;

			for (int i=1;i<=h_m_l;i++)
			{
				if ( dist(mouseX, mouseY, draw_circle_new.x[i], draw_circle_new.y[i]) < closer_distance)
				{
					closer_distance = dist(mouseX, mouseY, draw_circle_new.x[i], draw_circle_new.y[i]);
					closer_l = i;
				}
			}
		}
	}

	class interf
	{
		/**
		 * Footer mode set by info(): 0 shows the nearest row, 1 and 2 show fixed texts. This field
		 * shadows the outer colour on within interf.
		 */
		int on = 0;
	
		public void run()
		{		
			noStroke();
			fill(bg);
			rect(0, 0, width, 30);
		
			fill(selected);
			textFont(font, 15);
			textAlign(CENTER, CENTER);
			text("ects ανά εξάμηνο: 1ο: " + count_new.s_ects[1] + ", 2ο: " + count_new.s_ects[2] + ", 3ο: " + count_new.s_ects[3] + ", 4ο: " + count_new.s_ects[4] + ", 5ο: " + count_new.s_ects[5] + ", 6ο: " + count_new.s_ects[6] + ", 7ο: " + count_new.s_ects[7] + ", 8ο: " + count_new.s_ects[8]+ ", 9ο: " + count_new.s_ects[9] + ", 10ο: " + count_new.s_ects[10]  + ", σύνολο:" + count_new.ects, width/2, 15);
		
			for (int i = 1; i <= 10; i++)
			{
				count_new.s_ects[i] = 0;
			}

			noStroke();
			fill(bg);
			rect(0, height-30, width, 30);
			
			char sem_char;
			String sem_prefix = "";
					
			// Semester label from column 2: values above 99 use their first character, so 305
			// gives 3, while smaller ones get a leading 1, so 05 gives 10.
			if (parseInt(all[interact_new.closer_l][2]) > 99)
			{
				sem_prefix = "";
				sem_char = all[interact_new.closer_l][2].charAt(0);				
			}
			else
			{
				sem_prefix = "1";
				sem_char = all[interact_new.closer_l][2].charAt(0);
			}
			fill(selected);
			
			textFont(font, 17);
		
			if (on == 1)
			{
				textFont(font, 9);
				text("αριστερό και δεξί κλικ πάνω στις βούλες για επιλογή και αποεπιλογή μαθημάτων, αριστερό και δεξί τράβηγμα για γύρισμα και μεγέθυνση, οι καμπύλες αναπαριστούν τις αλυσίδες ", width/2, height-15);
				// Reset after one frame; info() sets it again on each frame the pointer stays over
				// its circle, and because info runs after run, the text appears one frame later.
				on = 0;
			}		
			else if (on == 2)
			{
				textFont(font, 12);
				text("δημιουργήθηκε ως μέρος ατομικής εργασίας στο τμήμα Τεχνών Ήχου και Εικόνας, έκδοση 0.2",width/2, height-15);
				on = 0;
			}
			else
			{
				text(sem_prefix + sem_char + "o εξάμηνο, " + all[interact_new.closer_l][4] + " (" + all[interact_new.closer_l][1] + all[interact_new.closer_l][2] + "), " + parseInt(all[interact_new.closer_l][10]) + " ects, ", width/2, height-15);
			}
		}

		public void info()
		{
			stroke(alw);
			fill(bg);
			
			float x = 15;
			float y = height-60;

			ellipse(x, y, 10, 10);
			// Hovering within 10 pixels of a marker sets on, and the second marker wins if both
			// match.
			if ( dist(x, y, mouseX, mouseY) < 10 )
			{
				on = 1;
			}
		
			y = height-40;

			ellipse(x, y, 10, 10);
			if ( dist(x, y, mouseX, mouseY) < 10 )
			{
				on = 2;
			}
		}
	}
	
	class lines
	{
		String code;
		String[] pieces = new String[1000];

		public void run()
		{
			for (int i = 0; i <= h_m_l; i++)
			{
				// Columns 6 and 5 hold space-separated codes; each code links row i to any other
				// row whose columns 1 and 2 concatenate to that code.
				if ( !(String.valueOf(all[i][6]).equals("")) )
				{
					pieces = splitTokens(String.valueOf(all[i][6]), " ");
					for (int j = 0; j < pieces.length; j++)
					{
						code = pieces[j];
						lines(i);
					}
				}

				if ( !(String.valueOf(all[i][5]).equals("")) )
				{
					pieces = splitTokens(String.valueOf(all[i][5]), " ");
					for (int j = 0; j < pieces.length; j++)
					{
						code = pieces[j];
						lines(i);
					}
				}
			}
		}

		public void lines(int row)
		{
			stroke(alw);
			
			if (interact_new.closer_l == row)
			{
			stroke(on);
			}
			
			if (interact_new.checked[row] == 1)
			{
			stroke(selected);
			}
			
			noFill();
			// Saves this row's stroke so that each matched target starts from it before its own
			// nearest or checked colour overrides it.
			int row_stroke = g.strokeColor;

			for (int j = 0; j <= h_m_l; j++)
			{
				if ( j!=row && code.equals(all[j][1]+all[j][2]))
				{
					stroke(row_stroke);

					if (interact_new.closer_l == j)
					{
					stroke(on);
					}
					
					if (interact_new.checked[j] == 1)
					{
					stroke(selected);
					}

					// The first control point lies 80% of the way from the centre to the source
					// dot and the second 20% of the way, so each curve leaves the source inward
					// and bows through the circle's middle.
					bezier(
					draw_circle_new.x[row], draw_circle_new.y[row],
					lerp(width/2, draw_circle_new.x[row], 0.8f), lerp(height/2, draw_circle_new.y[row], 0.8f),
					lerp(draw_circle_new.x[row], width/2, 0.8f), lerp(draw_circle_new.y[row], height/2, 0.8f),
					draw_circle_new.x[j], draw_circle_new.y[j]);
				}
			}
		}
	}
	
	public static void main(String[] args)
	{
		PApplet.main(new String[] {"--bgcolor=#FFFFFF", "_20"}); //application
	}
}
