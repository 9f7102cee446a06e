/*
 * Drives one shared SnowmanGameDemo sketch a single frame at a time and checks its fields, screen
 * pixels and audio lines. startSketch launches a subclass that records catch sounds into played,
 * waits for the first frame, stops the draw loop and takes a snapshot of the starting values.
 * reset runs before each test and puts the shared fields back. Each test then sets up state,
 * positions objects with place, runs exactly one frame with step, and reads fields or pixels
 * through get and count.
 */
import static org.junit.Assert.*;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;

// Runs the real sketch under Xvfb, one frame at a time (noLoop and redraw).
public class SnowmanGameDemoTest {

    /**
     * The overridden sound methods append to this, so tests can assert which catch sounds fired
     * and in what order; reset clears it.
     */
    static String played = "";
    static SnowmanGameDemo game;
    static float[] start;

    @BeforeClass
    public static void startSketch() throws Exception {
        game = new SnowmanGameDemo() {
            public void playCatchIceSound() { played += "ice "; super.playCatchIceSound(); }
            public void playCatchSnowflakeSound() { played += "snowflake "; super.playCatchSnowflakeSound(); }
        };
        PApplet.runSketch(new String[] { "SnowmanGameDemo" }, game);
        while (game.frameCount < 1) Thread.sleep(10);
        // Without noLoop the sketch thread would keep drawing while tests change fields, and
        // frames would race the assertions; from here on only step advances a frame.
        game.noLoop();
        // Taken right after the first frame and before any test changes a field, so
        // startDrawsTheGame can check the sketch's own initial values.
        start = new float[] { game.snowmanX, game.snowmanY, game.snowmanSpeed, game.snowmanHealth, game.score };
    }

    @Before
    public void reset() {
        game.gameOver = false;
        game.keyPressed = false;
        game.snowmanX = 300;
        game.snowmanSpeed = 3;
        game.snowmanHealth = 100;
        game.gameTime = 1;
        game.numFallingObjects = 5;
        // Every slot up to the maximum is moved, not just the active ones, so objects left over
        // from an earlier test cannot be caught or missed.
        for (int i = 0; i < game.maxFallingObjects; i++) game.objectY[i] = -10000; // far above
        played = "";
    }

    void step() throws InterruptedException {
        // Reads the frame number, requests one redraw, then waits until the sketch thread has
        // finished that frame and increased frameCount.
        int f = game.frameCount;
        game.redraw();
        while (game.frameCount == f) Thread.sleep(1);
    }

    // Places object i so that the next frame moves it to (x, y).
    void place(int i, boolean ice, float x, float y) {
        game.isIce[i] = ice;
        game.objectX[i] = x;
        // Subtracting objectSpeed assumes one frame adds it to objectY before collisions are
        // checked. For example, y = 550 is stored as 550 − objectSpeed.
        game.objectY[i] = y - game.objectSpeed;
    }

    int count(int color, int x0, int y0, int x1, int y1) {
        int n = 0;
        // Scans the half-open rectangle [x0, x1) × [y0, y1) and counts pixels exactly equal to
        // color; it is a rough check that text was drawn there.
        for (int x = x0; x < x1; x++) for (int y = y0; y < y1; y++) if (game.get(x, y) == color) n++;
        return n;
    }

    @Test
    public void startDrawsTheGame() throws Exception {
        assertArrayEquals(new float[] { 300, 550, 3, 100, 0 }, start, 0);
        assertEquals(600, game.width);
        assertEquals(600, game.height);
        place(0, true, 100, 100);
        place(1, false, 200, 100);
        step();
        assertEquals(0xFFCCE6FF, game.get(550, 300)); // background
        assertEquals(0xFFFFFFFF, game.get(300, 480)); // snowman
        assertEquals(0xFF2F7FFF, game.get(110, 100)); // ice cube
        assertEquals(0xFFFFD84A, game.get(210, 100)); // snowflake
        assertTrue(count(0xFF000000, 10, 15, 60, 35) > 10); // Score text
        assertTrue(count(0xFF000000, 10, 37, 60, 55) > 10); // Health text
        Thread.sleep(1500); // longer than the music, so only a loop still runs
        boolean music = false;
        for (Line l : AudioSystem.getMixer(null).getSourceLines()) music |= ((Clip) l).isRunning();
        assertTrue(music);
    }

    @Test
    public void arrowKeysMoveTheSnowman() throws Exception {
        game.keyPressed = true;
        game.keyCode = PApplet.LEFT;
        step();
        assertEquals(297, game.snowmanX, 0);
        game.keyCode = PApplet.RIGHT;
        step();
        // With speed 3, left then right gives 300 → 297 → 300, and UP must leave x unchanged.
        assertEquals(300, game.snowmanX, 0);
        game.keyCode = PApplet.UP;
        step();
        assertEquals(300, game.snowmanX, 0);
    }

    @Test
    public void caughtSnowflakeScoresTen() throws Exception {
        int score = game.score;
        place(0, false, 300, 550);
        step();
        assertEquals(score + 10, game.score);
        assertEquals("snowflake ", played);
        assertTrue(game.objectY[0] < 0);
    }

    @Test
    public void caughtIceAddsHealthAndSpeed() throws Exception {
        game.snowmanHealth = 50;
        place(0, true, 300, 550);
        step();
        assertEquals(55, game.snowmanHealth, 0);
        assertEquals(3.5, game.snowmanSpeed, 0);
        assertEquals("ice ", played);
        assertTrue(game.objectY[0] < 0);
    }

    @Test
    public void onlyMissedIceCosts() throws Exception {
        int score = game.score;
        place(0, true, 10, 601);
        place(1, false, 100, 601);
        step();
        // A missed ice cube costs 10 health and 0.5 speed (100 → 90, 3 → 2.5), while the missed
        // snowflake changes nothing.
        assertEquals(90, game.snowmanHealth, 0);
        assertEquals(2.5, game.snowmanSpeed, 0);
        assertEquals(score, game.score);
        assertTrue(game.objectY[0] < 0 && game.objectY[1] < 0);
    }

    @Test
    public void gameOverStopsTheSnowman() throws Exception {
        game.snowmanHealth = 10;
        place(0, true, 10, 601);
        step();
        assertTrue(game.gameOver);
        int score = game.score;
        game.keyPressed = true;
        game.keyCode = PApplet.LEFT;
        place(0, false, 300, 550);
        place(1, true, 10, 601);
        place(2, true, 100, 100);
        step();
        assertEquals(300, game.snowmanX, 0);
        assertEquals(score, game.score);
        // Speed stays at 2.5 from the first miss, which shows the ice missed at 601 after game
        // over had no effect.
        assertEquals(2.5, game.snowmanSpeed, 0);
        assertEquals(100, game.objectY[2], 0); // still falling
        assertEquals(0xFF7A8FA6, game.get(300, 480)); // melted snowman
        assertTrue(count(0xFFFF0000, 220, 270, 380, 305) > 100); // Game Over text
    }

    @Test
    public void oneMoreObjectEvery300Frames() throws Exception {
        game.gameTime = 299;
        // gameTime 299 is one frame short of 300; two frames cross that mark and must add exactly
        // one object (5 → 6).
        step();
        step();
        assertEquals(6, game.numFallingObjects);
    }

    @Test
    public void limitsHold() throws Exception {
        game.snowmanHealth = 98;
        game.snowmanSpeed = 9.8f;
        // Catching ice should give 98 + 5 and 9.8 + 0.5, which are capped at 100 health and 10
        // speed.
        place(0, true, 300, 550);
        step();
        assertEquals(100, game.snowmanHealth, 0);
        assertEquals(10, game.snowmanSpeed, 0);
        game.snowmanSpeed = 1.2f;
        // Missing ice gives 1.2 − 0.5 = 0.7 speed, which is held at the minimum of 1.
        place(0, true, 10, 601);
        step();
        assertEquals(1, game.snowmanSpeed, 0);
        game.numFallingObjects = 20;
        game.gameTime = 299;
        step();
        assertEquals(20, game.numFallingObjects);
        game.keyPressed = true;
        game.snowmanSpeed = 10;
        game.keyCode = PApplet.RIGHT;
        // Speed 10 would move x to 555 and then 45, but x is held within 50 to 550.
        game.snowmanX = 545;
        step();
        assertEquals(550, game.snowmanX, 0);
        game.keyCode = PApplet.LEFT;
        game.snowmanX = 55;
        step();
        assertEquals(50, game.snowmanX, 0);
    }

    @Test
    public void particlesFadeAndDie() throws Exception {
        game.particles.clear();
        step();
        assertEquals(5, game.particles.size());
        SnowmanGameDemo.Particle first = game.particles.get(0);
        assertEquals(251, first.life, 0);
        assertEquals(300, first.x, 1);
        assertEquals(550, first.y, 1);
        // These values assume life drops by 4 each frame: 251 − 62 × 4 = 3, so the next frame
        // removes first.
        for (int i = 1; i < 63; i++) step();
        assertEquals(100, game.particles.size());
        assertEquals(3, first.life, 0);
        step();
        assertEquals(95, game.particles.size());
        assertFalse(game.particles.contains(first));
    }
}
