/*
 * Runs a Processing sketch in which the player steers a snowman left and right to catch falling
 * ice cubes and snowflakes. setup loads images and sounds, places the snowman and scatters all
 * fifty falling slots above the window. draw then runs each frame: it moves the snowman, emits
 * particles, moves and tests the active slots for catches, clamps speed and health, and prints
 * score and health. Catching ice raises health and speed, ice reaching the bottom lowers them, and
 * snowflakes add score. Once health reaches zero the game ends, and objects keep falling without
 * colliding or costing health.
 */
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;
import processing.sound.SoundFile;

public class SnowmanGameDemo extends PApplet {

    // 變數
    float snowmanX, snowmanY, snowmanSpeed, snowmanHealth;
    /**
     * Serves as both the image's width and height and the catch diameter, so objects within 50
     * pixels count as caught.
     */
    float snowmanSize = 100; // 雪人尺寸
    int score;

    boolean gameOver = false;
    boolean loading = false; // 未使用

    // 雪花和冰塊相關
    int maxFallingObjects = 50; // 物件陣列大小
    /**
     * Only the first numFallingObjects slots are moved and drawn; the rest keep their setup
     * positions until the count grows to include them.
     */
    float[] objectX = new float[maxFallingObjects];
    float[] objectY = new float[maxFallingObjects];
    boolean[] isIce = new boolean[maxFallingObjects]; // true 為冰塊，false 為雪花
    float objectSpeed = 2; // 物件下落速度
    int numFallingObjects = 5; // 初始物件數量
    int maxObjectsAllowed = 20; // 遊戲中同時出現的最多物件數量
    /**
     * Starting from 5, the count reaches the cap of 20 at frame 4500 (15 increments × 300).
     */
    int increaseRate = 300; // 每走過300幀，物件數量增加
    float iceSize = 40; // 冰塊大小
    float snowflakeSize = 50; // 雪花大小

    // 圖像變數
    PImage backgroundImg;
    PImage snowmanImg;
    PImage meltedSnowmanImg;
    PImage iceImg;
    PImage snowflakeImg;

    // 音效
    SoundFile backgroundMusic;
    SoundFile catchIceSound;
    SoundFile catchSnowflakeSound;

    // 遊戲時間
    int gameTime = 0;

    // 粒子效果相關
    ArrayList<Particle> particles = new ArrayList<Particle>();
    int maxParticles = 100;

    public void setup() {
        // 加載圖像文件
        backgroundImg = loadImage("snowBG.png");
        snowmanImg = loadImage("snowman.png");
        meltedSnowmanImg = loadImage("meltedSnowman.png");
        iceImg = loadImage("IceCube.png");
        snowflakeImg = loadImage("snowflake.png");

        // 加載音效文件
        backgroundMusic = new SoundFile(this, "backgroundMusic.mp3");
        catchIceSound = new SoundFile(this, "catchSnowSound.mp3");
        catchSnowflakeSound = new SoundFile(this, "catchSnowFlakeSound.mp3");

        // 播放背景音樂
        backgroundMusic.loop(); // 無限循環播放

        // 初始化雪人狀態
        snowmanX = width / 2;
        snowmanY = height - 50;
        snowmanSpeed = 3; // 初始速度
        snowmanHealth = 100;
        score = 0;

        // 初始化雪花和冰塊
        for (int i = 0; i < maxFallingObjects; i++) {
            resetFallingObject(i);
        }
    }

    public void draw() {
        gameTime++; // 增加遊戲時間計數

        // 每走過 increaseRate 幀，增加物件數量
        if (gameTime % increaseRate == 0 && numFallingObjects < maxObjectsAllowed) {
            numFallingObjects++;
        }

        // 繪製背景圖片並縮放至視窗大小
        image(backgroundImg, 0, 0, width, height);

        // 遊戲邏輯與顯示
        if (!gameOver) {
            // 雪人移動
            moveSnowman();
            // 顯示雪人
            drawSnowman(snowmanX, snowmanY, snowmanSize);

            // 產生雪人的粒子效果
            generateParticles(snowmanX, snowmanY);
            // Runs only while the game is on, so after game over particles are neither updated nor
            // drawn.
            updateParticles(); // 更新和顯示粒子
        } else {
            // 顯示融化的雪人
            drawMeltedSnowman(snowmanX, snowmanY, snowmanSize);
        }

        // 顯示和更新雪花和冰塊
        for (int i = 0; i < numFallingObjects; i++) {
            if (isIce[i]) {
                image(iceImg, objectX[i], objectY[i], iceSize, iceSize);
            } else {
                image(snowflakeImg, objectX[i], objectY[i], snowflakeSize, snowflakeSize);
            }
            objectY[i] += objectSpeed;

            // 只有在遊戲未結束時才檢查碰撞
            if (!gameOver && dist(objectX[i], objectY[i], snowmanX, snowmanY) < snowmanSize / 2) {
                if (isIce[i]) {
                    snowmanHealth += 5; // 增加生命值
                    snowmanSpeed += 0.5; // 增加速度
                    playCatchIceSound();
                } else {
                    score += 10; // 增加分數
                    playCatchSnowflakeSound();
                }
                resetFallingObject(i); // 重置物件位置
            }

            // 如果物件掉落到底部，重置
            if (objectY[i] > height) {
                if (!gameOver && isIce[i]) {
                    snowmanHealth -= 10; // 扣除生命值
                    snowmanSpeed -= 0.5; // 減小速度
                }
                resetFallingObject(i);
            }
        }

        // 限制速度和生命值範圍
        snowmanSpeed = constrain(snowmanSpeed, 1, 10);
        snowmanHealth = constrain(snowmanHealth, 0, 100);

        // 顯示分數和生命
        fill(0);
        textSize(18);
        text("Score: " + score, 10, 30);
        text("Health: " + snowmanHealth, 10, 50);

        // 檢查遊戲是否應該結束
        if (snowmanHealth <= 0 && !gameOver) {
            gameOver = true;
        }

        // 顯示遊戲結束訊息
        if (gameOver) {
            textSize(32);
            fill(255, 0, 0);
            text("Game Over", width / 2 - 80, height / 2);
        }
    }

    public void moveSnowman() {
        // 鍵盤控制移動
        if (keyPressed) {
            if (keyCode == LEFT) {
                snowmanX -= snowmanSpeed;
            } else if (keyCode == RIGHT) {
                snowmanX += snowmanSpeed;
            }
        }
        // 限制在邊界內
        snowmanX = constrain(snowmanX, snowmanSize / 2, width - snowmanSize / 2);
    }

    public void drawSnowman(float x, float y, float size) {
        // 繪製雪人圖像
        image(snowmanImg, x - size / 2, y - size, size, size);
    }

    public void drawMeltedSnowman(float x, float y, float size) {
        // 繪製融化的雪人圖像
        image(meltedSnowmanImg, x - size / 2, y - size, size, size);
    }

    public void resetFallingObject(int i) {
        // y falls between -200 and -20, so at 2 pixels per frame an object passes the bottom after
        // about 311 to 401 frames.
        objectX[i] = random(20, width - 20); // 避免在畫面邊緣生成
        objectY[i] = random(-200, -20); // 在畫面上方隨機位置重新出現
        isIce[i] = random(1) > 0.3F; // 70% 機率為冰塊，30% 機率為雪花
    }

    // 粒子效果類別
    class Particle {
        float x, y;
        float size;
        float life;
        /**
         * Packed colour from color(); display passes life as alpha, so the particle fades as life
         * drops.
         */
        int c;

        Particle(float x, float y) {
            this.x = x;
            this.y = y;
            this.size = random(4, 8); // 粒子大小
            this.life = 255;
            this.c = color(255, random(200, 255), random(200, 255)); // 偏白的隨機顏色
        }

        public void update() {
            // 粒子隨機抖動
            y += random(-1, 1);
            x += random(-1, 1);
            // Starting at 255, life drops to -1 after 64 updates, at which point isDead reports
            // true.
            life -= 4; // 生命值遞減
        }

        public void display() {
            noStroke();
            fill(c, life);
            ellipse(x, y, size, size);
        }

        public boolean isDead() {
            return life <= 0;
        }
    }

    public void generateParticles(float x, float y) {
        // 每幀生成最多 5 個粒子，總數不超過上限
        for (int i = 0; i < 5; i++) {
            // At 5 per frame with a 64-frame lifespan, the cap of 100 is reached after 20 frames,
            // and afterwards new particles appear only as old ones die.
            if (particles.size() < maxParticles) {
                particles.add(new Particle(x, y));
            }
        }
    }

    public void updateParticles() {
        // Iterates backwards so removing index i does not shift elements not yet visited.
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            p.update();
            p.display();
            if (p.isDead()) {
                particles.remove(i);
            }
        }
    }

    // 音效播放方法
    public void playCatchIceSound() {
        catchIceSound.play();
    }

    public void playCatchSnowflakeSound() {
        catchSnowflakeSound.play();
    }

    // settings() 方法：設置視窗大小
    @Override
    public void settings() {
        // Processing requires size() to be called inside settings when the sketch runs as a plain
        // Java class.
        size(600, 600); // 設置視窗大小
    }

    public static void main(String[] passedArgs) {
        // The sketch class name must come first, with any passed arguments appended after it.
        String[] appletArgs = new String[] { "SnowmanGameDemo" };
        if (passedArgs != null) {
            PApplet.main(concat(appletArgs, passedArgs));
        } else {
            PApplet.main(appletArgs);
        }
    }
}
