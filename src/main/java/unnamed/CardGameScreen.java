/*
 * Runs one session of a four-seat card game played to 99 on a J2ME canvas. nextScene drives a loop
 * over a numeric mode: 0 intro, 1 play, 2 hand result, 3 pause menu, 5 theme pick, 6 round summary
 * and 7 final tally, while render draws whatever mode is current. The human sits in seat 0 and
 * plays through handleInput, and seats 1 to 3 play inside the loop through their Slot objects.
 * applyCard changes the shared running total, a seat whose card pushes it past 99 is knocked out,
 * and nextSlot skips such seats in the current direction. tick is the step counter that the loop,
 * input handling and drawing all read, and it is reset on each mode change. resetGame must run
 * before every hand because it rebuilds the seats, deals the cards and sets the drawing
 * coordinates.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// ============================================================
// 遊戲介面
// ============================================================

public final class CardGameScreen extends BaseCanvas
{
	//-----------------------------------------------------------------------
	// 類別變數
	//

	public static boolean wildcardMode        = false; // 判定是否準備要出萬用牌
	/**
	 * Read by applyCard for the ±10 and ±20 cards of every seat, the computers included, and reset
	 * to true by resetGame and whenever the human enters the sign choice.
	 */
	public static boolean addMode             = true;  // 是否為加法
	public static int[]   drawPile            = new int[32 + 10]; // 準備好切牌堆的數字序列
	/**
	 * The first bust triggers pickLane, and a count of 3 ends the hand as a human win.
	 */
	public static int     bustCount           = 0;     // 已經爆牌的電腦玩家數
	/**
	 * Clamped back to 99 after a bust so play continues from 99; drawPlaying shows it as two
	 * digits.
	 */
	public static int     total               = 0;     // 目前牌面總和
	/**
	 * Ends the main loop in nextScene; handleInput sets it on the left soft key in most modes.
	 */
	public static boolean finished;                    // 遊戲結束
	
	/**
	 * Cards are 1..52 and the rules only look at card % 13: 0 sets 99, 4 reverses, 10 and 12 are
	 * ±10 and ±20, 11 changes nothing, and the rest add their value. Example: 0x1A (26) gives 0,
	 * so it jumps the total to 99. resetGame shuffles and deals from it.
	 */
	public static int[] deck = // 一副牌（總共 52 張）
	{
		0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D,
		0x0E, 0x0F, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19, 0x1A, 0x1B,
		0x1C, 0x1D, 0x1E, 0x1F, 0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27, 0x28, 0x29,
		0x2A, 0x2B, 0x2C, 0x2D, 0x2E, 0x2F, 0x30, 0x31, 0x32, 0x33, 0x34
	};
	
	//-----------------------------------------------------------------------
	// 物件變數
	//

	private int    mode;              // 遊戲狀態
	/**
	 * -1 means no mode is saved; case 3 restores the saved mode and sets it back to -1.
	 */
	private int    previousMode;      // 暫停前的遊戲狀態
	/**
	 * Seat 0 is the human and seats 1..3 are computers; resetGame replaces all four with new Slot
	 * objects.
	 */
	private Slot[] slots = new Slot[4];    // 四個座位
	private int    activeSlot         = 0; // 目前出牌的玩家
	/**
	 * Also feeds GameMain.score, the best streak, and the arcade scoring in mode 2.
	 */
	private int    winStreak          = 0; // 連勝
	private int    lossStreak         = 0; // 連敗
	private int    wins               = 0; // 勝場數
	private int    losses             = 0; // 敗場數
	/**
	 * Four-step bounce in pixels indexed by tick % 4; drawIntro offsets the index per sprite so
	 * they bob out of step.
	 */
	private byte[] bounceOffsets      =    // 彈跳動畫
		{0, 3, 6, 3};
	private boolean clockwise         = true;  // 是否為順時針
	private boolean selecting         = false; // 是否按下確定準備出牌
	private boolean showingResult     = false; // 是否正在顯示結果
	private boolean showingScore      = false; // 是否正在顯示積分
	/**
	 * Written only by pickLane; stays -1 until the first bust.
	 */
	private int     lastSlotChoice    = -1;    // 第一個爆牌時記錄的選擇
	/**
	 * Chosen in mode 7 from scores, 1..3, and read by the final-tally drawing.
	 */
	private int     highlightSlot     = 0;     // 結算時勝出的玩家
	public int maxRounds = 8;	// 最大回合數
	/**
	 * resetGame leaves this alone, so it carries over hands; mode 2 increments it or wraps it to
	 * 0, and a 0 seen in mode 6 starts the final tally.
	 */
	public int round = 0;		// 回合計數

	/**
	 * Only seats 1..3 are changed and drawn here, as three digits by drawRow and drawSlot.
	 */
	public int[] scores = { 0, 50, 50, 50};	// 各玩家分數
    /**
     * Ten ring positions, paired with circleDy by index and scaled by 4 pixels around (dialX,
     * dialY); (animIndex + k) % 10 walks the ring.
     */
    private int[] circleDx = { -1, 0, -1, 0, 1, 0, 1, 0, 1, 0 };
    private int[] circleDy = { 1, 0, -1, 1, 2, 1, -1, 1, 0, 2 };
	// 繪圖座標
	private int hudY;
	/**
	 * All drawing coordinates are set in resetGame relative to GameMain.offsetX and offsetY on a
	 * 240-pixel square layout.
	 */
	private int msgX;
	private int msgY;
	private int alertX;
	private int alertY;
	private int introX;
	private int introY;
	private int rowX;
	private int rowY;
	private int dialX;
	private int dialY;
	private int panelHeight;
	private int panelX;
	private int panelY;

	// 其它
	private int     animFrame          = 0;     // 目前動畫幀
	/**
	 * Set when the loop first runs mode 0; render draws the intro only while it is true.
	 */
	private boolean introActive;                // 是否為該播放開頭動畫
	/**
	 * Times animations, counts turns in play and counts delay steps; each mode change resets it to
	 * 0. In mode 0 only drawIntro advances it.
	 */
	private int     tick               = 0;     // 事件計數
	/**
	 * Advances once per paint of the game-over panel after tick 6, toggling its prompt.
	 */
	private int     blinkCounter       = 0;     // 提示文字閃爍計數

	//===========================================================
	// 執行遊戲
	//===========================================================
	
	public BaseCanvas nextScene() throws Exception
	{
		// 已開啟過則需再次驗證
		if (GameMain.tutorialDone)
		{
			// verifyLicense returns the boolean from HttpUtil.verify. On true the level counter
			// advances and state is saved; otherwise state is saved and the session returns to the
			// main menu without playing.
			if (verifyLicense("\u6c38\u4e45\u5f00\u542f\u6e38\u620f", "1", 400))
			{
				GameMain.level++;
				GameMain.persistState(true);
			}
			else
			{
				GameMain.persistState(true);
				return new MenuScreen(0);
			}
		}
		
		// 初始化遊戲
		resetGame();
		// After this point the session always opens on the theme picker; mode 0 begins only when
		// FIRE or the right soft key there calls resetGame.
		mode = 5; // 選擇主題
		setCommandLabels(GameMain.strings[7], GameMain.strings[4]);
		
		//***********************************************************
		// 遊戲主迴圈
		//***********************************************************
		while (!finished)
		{
			// Each case does one step and falls to the bottom of the loop, where animFrame
			// advances and input is handled. Cases 2, 6 and 7 instead wait in inner runFrame
			// loops.
			switch (mode)
			{
				// 遊戲開頭動畫
				case 0:
					introActive = true; // 播放提示文字
					// Until tick reaches 12 the soft key labels stay blank and handleInput ignores
					// the soft keys, so the title animation can't be skipped or paused early.
					if (tick < 12)
					{
						setCommandLabels(" ", " ");
					}
					else
					{
						setCommandLabels(GameMain.strings[19], GameMain.strings[4]);
					}
					if (tick <= 12) // 暫停一下
					{
						runFrame(200L);
					}
					else if (tick < 16) // 展開四個玩家
					{
						// Ticks 13 and 14 slide seats 1 and 3 up 10 px and seat 2 up 31 px per
						// step. Tick 15 snaps them to y 90 and 6, which is why later drawing adds
						// 84 to seat 2 to put it on the other seats' row.
						slots[3].y = (tick < 15 ? slots[3].y - 10 : 90);
						slots[2].y = (tick < 15 ? slots[2].y - 31 : 6);
						slots[1].y = (tick < 15 ? slots[1].y - 10 : 90);
						runFrame(200L);
					}
					else // 等一下
					{
						runFrame(400L);
					}
					// Because tick advances only inside drawIntro, this hand-off comes after the
					// intro has been painted 21 times. Clearing input stops a key pressed during
					// the animation from playing a card.
					if (tick >= 21) // 開始遊戲
					{
						mode = 1;
						tick = 0;
						clearPendingInput();
					}
					break;
					
				// 遊戲進行
				case 1:
					// 輪到玩家的話則暫停一下
					if (activeSlot == 0)
					{
						// On the human's turn the loop only idles, and input is handled in
						// handleInput.
						runFrame(100L);
						break;
					}
					if (slots[activeSlot].enabled)
					{
						// 電腦選牌出牌
						slots[activeSlot].selectedIndex = slots[activeSlot].chooseDiscard();
						// chooseDiscard returns an index into the seat's cards. Storing it in
						// selectedIndex lets drawSlotFrame and the speech bubble show the played
						// card during the pause that follows.
						applyCard(slots[activeSlot].cards[slots[activeSlot].selectedIndex]);

						// 出不了牌了
						if (total > 99)
						{
							// 紀錄狀態
							slots[activeSlot].enabled = false;
							// Clamping means the next seat plays on 99. Any adding card then
							// knocks it out too, while a reverse, skip or 99 card keeps it in, and
							// so does a ±10/±20 card while addMode is false.
							total = 99;
							bustCount++;
							
							// 第一個爆牌
							if (bustCount == 1)
							{
								pickLane(activeSlot);
							}
							// 三個電腦都爆牌
							else if (bustCount == 3)
							{
								// With all three computers out only the human remains, so the hand
								// is a win. The 1.5 s pause shows the last play, and then mode 2
								// scores it.
								runFrame(1500L);
								mode = 2;
								activeSlot = 0;
								tick = 0;
								winStreak++;
								// GameMain.score holds the best win streak and is saved only when
								// it is beaten.
								if (winStreak > GameMain.score)
								{
									GameMain.score = winStreak;
									GameMain.persistState(true);
								}
								GameMain.midis[2].play(1);
								break;
							}
							
							// 移到下格
							for (int i = 0; i < 5; i++)
							{
								// Slots 32..41 of drawPile hold the five cards of each computer
								// that goes out. Entry n (n = bustCount, 1 or 2) writes at 32 +
								// (n-1)*5, so the array needs 32 + 2*5 = 42 entries. The third
								// exit breaks out above without writing.
								drawPile[32 + (bustCount - 1) * 5 + i] = slots[activeSlot].cards[i];
							}
							runFrame(1500L);
						}
						// 還可以出牌
						else
						{
							GameMain.midis[3].play(1);
							runFrame(1500L);
							slots[activeSlot].swapWithRandom();
						}
					}
					
					// 換下個人出牌
					activeSlot = nextSlot(activeSlot);
					// In play tick counts turns, which drives the dial animation in drawPlaying.
					tick++;
				break;
				
				// 勝利或失敗
				case 2:
					setCommandLabels(" ", " ");
					// 玩家存活則為勝利
					if (slots[0].enabled)
					{
						// A win leaves seat 0 enabled. The loss branch is reached only from
						// handleInput, after the human's own card took the total over 99.
						wins++;
						lossStreak = 0;

						//***********************************************************
						// 玩家勝利
						//***********************************************************

						// 暫停一下
						while (tick < 8)
						{
							// Eight 400 ms steps hold the result for 3.2 s, during which
							// drawPlaying blinks the win banner on odd ticks.
							runFrame(400L);
							tick++;
						}

						// 如果是街機模式
						if (MenuScreen.gameMode == 0)
						{
							// 記分計算
							if (winStreak > 1)
							{
									// Arcade win scoring: on a streak of two or more seat 1 gains
									// 4; otherwise seat 1 gains 2 and seat 2 gains 1. Seat 3 gains
									// 3 on every win. Example: a first win from 50/50/50 gives
									// 52/51/53.
									this.scores[1] = this.scores[1] + 4;
									this.scores[2] = this.scores[2] + 0;
							}
							else
							{
									this.scores[1] = this.scores[1] + 2;
									this.scores[2] = this.scores[2] + 1;
							}

							this.scores[3] = this.scores[3] + 3;

							// 判斷遊戲是否結束
							if (this.round >= this.maxRounds)
							{
								// Once round reaches maxRounds it wraps to 0, and mode 6 reads
								// that as the end of the match. With maxRounds 8, round goes 1..8
								// over the first eight hands and the ninth hand wraps it, which
								// matches the round + 1 over maxRounds + 1 counter in drawPlaying.
								this.round = 0;
								tick = 0;
								mode = 6;
							}
							else
							{
								// 進入下一個回合
								this.round++;
								tick = 0;
								mode  = 6;
							}
						}
						else
						{
							// Outside arcade mode no scores or rounds change, and mode 6 moves
							// straight on to the next hand.
							tick = 0;
							mode = 6;
						}
					}
					else
					{

						//***********************************************************
						// 玩家失敗
						//***********************************************************

						// 暫停一下
						showingResult = true;
						// While showingResult is true, drawPlaying shows the bust banner instead
						// of the game-over panel.
						losses++;
						lossStreak++;
						winStreak = 0;
						while (tick < 8)
						{
							runFrame(400L);
							tick++;
						}
						
						// 重繪
						showingResult = false;
						tick = 0;
						clearPendingInput();

						// 如果是街機模式
						if (MenuScreen.gameMode == 0)
						{

							// 記分計算
							this.scores[1] = this.scores[1] - 2;
							// Arcade loss scoring: seat 1 always drops 2, seat 2 gains 2 on a
							// losing streak of two or more and 1 otherwise, and seat 3 gains 1.
							// Example: a second straight loss from 50/50/50 gives 48/52/51.
							if (lossStreak > 1)
							{
								this.scores[2] = this.scores[2] + 2;
							}
							else
							{
								this.scores[2] = this.scores[2] + 1;
							}

							this.scores[3] = this.scores[3] + 1;

							// 判斷遊戲是否結束
							if (this.round >= this.maxRounds)
							{
								this.round = 0;
								tick = 0;
								mode = 6;
							}
							else
							{
								// 進入下一個回合
								this.round++;
								tick = 0;
								mode  = 6;
							}
						}
						else
						{
							tick = 0;
							mode = 6;
						}
					}
				break;
				
				// 暫停選單
				case 3:
					// The pause menu is pushed as a scene and its selection is read afterwards.
					// Item 6 without the soft key flag quits to the main menu; anything else
					// resumes the saved mode.
					Sound.stop();
					final MenuScreen menu = new MenuScreen(1);
					pushScene(menu);
					if (menu.getSelectedItem() == 6 && !MenuScreen.softKeyDown) // 真的要離開遊戲
					{
						return new MenuScreen(0);
					}
					else if (previousMode != -1)
					{
						mode = previousMode;
						previousMode = -1;
					}
				break;
					
				// 選擇主題
				case 5:
					// Input is cleared before the 300 ms wait, so only keys pressed during this
					// step reach handleInput. tick also drives the flicker of the theme-picker
					// sprites in render.
					clearPendingInput();
					tick++;
					runFrame(300L);
					handleInput();
					break;
				
				// 回合結果
				case 6:

					setCommandLabels(" ", " ");
					clearPendingInput();

					// render shows wins, losses and both streaks during these eight 400 ms steps.
					// Input is cleared before and after, so keys pressed during the summary are
					// dropped.
					while (tick < 8)
					{
						runFrame(400L);
						tick++;
					}
					clearPendingInput();

					// 街機模式打完所有回合則進入結算
					if ((MenuScreen.gameMode == 0) && (this.round == 0))
					{
						// Only arcade mode reaches the final tally, and only after mode 2 has
						// wrapped round back to 0.
						mode = 7;
						break;
					}

					// While level is below 2, every finished hand sets tutorialDone and repeats
					// the check made at the top of nextScene. On failure the session ends here.
					if (GameMain.level < 2)
					{
						if (!GameMain.tutorialDone)
						{
							GameMain.tutorialDone = true;
						}
						if (verifyLicense("\u6c38\u4e45\u5f00\u542f\u6e38\u620f", "1", 400))
						{
							GameMain.level++;
							GameMain.persistState(true);
						}
						else
						{
							GameMain.persistState(true);
							return new MenuScreen(0);
						}
					}
					
					// Deals a fresh hand. Round, scores, wins, losses and streaks are fields that
					// resetGame doesn't touch, so they carry into the next hand.
					resetGame();
					mode = 0;
					break;
					
				// 最終結算
				case 7:
					setCommandLabels(" ", " ");
					// Picks the final winner among seats 1..3; a tie on top goes to the higher seat.
					if (scores[1] > scores[2] && scores[1] > scores[3])
					{
						highlightSlot = 1;
					}
					else if (scores[1] > scores[2] && scores[1] < scores[3])
					{
						// Example: 56, 53, 59 fails the first test and matches this one, so seat 3
						// is highlighted.
						highlightSlot = 3;
					}
					else if (scores[2] > scores[1] && scores[2] > scores[3])
					{
						highlightSlot = 2;
					}
					else if ((scores[2] > scores[1] && scores[2] < scores[3])
							|| (scores[3] > scores[1] && scores[3] > scores[2]))
					{
						highlightSlot = 3;
					}
					else if (scores[3] > scores[1] && scores[3] < scores[2])
					{
						highlightSlot = 2;
					}
					else if (scores[1] == scores[2] && scores[1] == scores[3])
					{
						highlightSlot = 3;
					}
					else if (scores[1] == scores[2] && scores[2] > scores[3])
					{
						highlightSlot = 2;
					}
					else if (scores[2] == scores[3] && scores[3] > scores[1])
					{
						highlightSlot = 3;
					}
					else if (scores[1] == scores[3] && scores[3] > scores[2])
					{
						highlightSlot = 3;
					}

					// 暫停一下
					while (tick < 40)
					{
						// 40 steps of 200 ms (8 s) run the final-tally animation, which render
						// keys off tick.
						runFrame(200L);
						tick++;
					}
					
					// 重繪
					clearPendingInput();

					// 等待按鍵
					while (pendingCode == 0 || pendingArg == 0)
					{
						// Loops until pendingCode and pendingArg are both non-zero, so input that
						// sets only one of them doesn't leave. tick keeps counting so the last
						// animation phase keeps alternating.
						runFrame(200L);
						tick++;
					}
					return new MenuScreen(0);
			}
			
			// 事件更新
			animFrame = ++animFrame % 100;
			handleInput();
		}

		// Reached when the left soft key has set finished.
		return new MenuScreen(0);
	}
	
	//===========================================================
	// 按鍵處理
	//===========================================================
	
	private void handleInput() throws Exception
	{
		// 左軟鍵
		if (pendingCode == -21)
		{
			// The left soft key is ignored in modes 2, 6 and 7, and in mode 0 before tick 12. In
			// every other mode it ends the session through finished.
			switch (mode)
			{
				case 0:
					if (tick < 12) break;
					finished = true;
					break;
						
				case 2:
				case 6:
				case 7:
					break;
						
				default:
					finished = true;
				break;
			}
		}
		// 右軟鍵
		else if (pendingCode == -22)
		{
			// The right soft key saves the mode and opens the pause menu. On the theme picker it
			// instead starts the game with the current theme and does not persist the choice.
			switch (mode)
			{
				case 0:
					if (tick < 12) break;
					previousMode = mode;
					mode = 3;
					break;
						
				case 2:
				case 6:
				case 7:
					break;
						
				case 5:
					resetGame();
					mode = 0;
					break;

				default:
					previousMode = mode;
					mode = 3;
					break;
			}
		}
		else if (mode == 5)
		{
			// Theme picker: LEFT picks theme 0, RIGHT picks theme 1, and FIRE starts the game and
			// saves the choice through persistState.
			switch (pendingArg)
			{
				case Canvas.LEFT:
					GameMain.theme = 0;
					break;
						
				case Canvas.RIGHT:
					GameMain.theme = 1;
					break;
						
				case Canvas.FIRE:
					resetGame();
					mode = 0;
					GameMain.persistState(true);
					break;
			}
			clearPendingInput();
		}
		else if (activeSlot == 0)
		{
			// Cards are played only on the human's turn in mode 1; keys pressed at other times
			// reach the final clear and are lost.
			switch (mode)
			{
				// 遊戲進行中
				case 1:
					switch (pendingArg)
					{
						// 游標往左
						case Canvas.LEFT:
							// While the sign is being chosen, both LEFT and RIGHT flip addMode
							// instead of moving the cursor.
							if (wildcardMode)
							{
								addMode = !addMode;
							}
							else if (--slots[0].selectedIndex < 0)
							{
								// The cursor wraps across the five cards: left from 0 goes to 4,
								// and right from 4 goes to 0.
								slots[0].selectedIndex = 4;
							}
							break;

						// 游標往右
						case Canvas.RIGHT:
							if (wildcardMode)
							{
								addMode = !addMode;
							}
							else if (++slots[0].selectedIndex >= 5)
							{
								slots[0].selectedIndex = 0;
							}
							break;
								
						// 確定出牌
						case Canvas.FIRE:
							// The first FIRE on a rank 10 or 12 card only opens the sign choice,
							// with plus preselected. Example: 0x17 is 23 and 23 % 13 = 10. A
							// second FIRE skips this branch and plays the card with the chosen
							// addMode.
							if ((slots[0].cards[slots[0].selectedIndex] % 0x0D == 0x0A ||
								slots[0].cards[slots[0].selectedIndex] % 0x0D == 0x0C)
								&& !wildcardMode)
							{
								wildcardMode = true;
								addMode = true;
								runFrame(100L);
								break;
							}
							wildcardMode = false;
							// selecting hides the chosen card from the hand row and shows it in
							// the centre while the play resolves.
							selecting = true;
							applyCard(slots[0].cards[slots[0].selectedIndex]);
							if (total > 99) // 超過 99 則玩家出局
							{
								// If the human goes over 99 the hand ends at once as a loss,
								// however many computers are still in.
								slots[0].enabled = false;
								total = 99;
								mode = 2;
								tick = 0;
								GameMain.midis[1].play(1);
								break;
							}
							GameMain.midis[3].play(1);
							runFrame(1500L);
							// The turn passes before swapWithRandom() refills the played position, so
							// the played card stays visible during the 1.5 s pause.
							activeSlot = nextSlot(0);
							selecting = false;
							slots[0].swapWithRandom();
							// Counts the human's turn the same way the loop counts computer turns.
							tick++;
							break;
					}
					break;
			}
		}
		clearPendingInput();
	}
		
	//===========================================================
	// 初始化遊戲
	//===========================================================
	
	private void resetGame()
	{

		//***********************************************************
		// 重設狀態
		//***********************************************************

		mode = 0;
		// Resets the static hand state along with the instance fields; round, scores and the
		// streak counters are left as they are.
		tick = 0;
		blinkCounter = 0;
		// The starting seat is random, which assumes randomRange's upper bound is exclusive for
		// seats 0..3.
		activeSlot = randomRange(0, 4);
		bustCount = 0;
		total = 0;
		selecting = false;
		wildcardMode = false;
		addMode = true;
		clockwise = true;
		showingResult = false;
		showingScore = false;
		
		//***********************************************************
		// 定義繪圖座標
		//***********************************************************
		
		// 積分面板
		hudY = 120 + GameMain.offsetY;
		
		// 介面標題基準點
		introX = GameMain.offsetX + 51;
		introY = GameMain.offsetY + 42;
		
		// 玩家手牌列
		rowX = GameMain.offsetX + 15;
		rowY = GameMain.offsetY + 180;
			
		// 轉盤圖案
		dialX = GameMain.offsetX + 99;
		dialY = GameMain.offsetY + 120;
			
		// 警告文字
		msgX = GameMain.offsetX + (240 - GameMain.sprites[3].getFrameWidth(4)) / 2;
		// Frame 4 is centred on both axes of the 240-pixel square. Example: a frame 120 px wide
		// starts 60 px in.
		msgY = GameMain.offsetY + (240 - GameMain.sprites[3].getFrameHeight(4)) / 2;

		// 勝利提示
		alertX = GameMain.offsetX + (240 - GameMain.sprites[3].getFrameWidth(3)) / 2;
		alertY = GameMain.offsetY + (240 - GameMain.sprites[3].getFrameHeight(3)) / 2;
		
		// 白色邊框
		panelHeight = 120;
		panelX = GameMain.offsetX + 24;
		// A 120-pixel panel centred vertically starts 60 px down.
		panelY = GameMain.offsetY + (240 - panelHeight) / 2;
		
		//***********************************************************
		// 建立物件
		//***********************************************************
		
		for (int i = 0; i < 4; i++)
		{
			// New Slot objects each hand discard the previous hands and knocked-out flags;
			// setLayout places each seat by its index.
			slots[i] = new Slot();
			slots[i].setLayout(i);
		}
		
		//***********************************************************
		// 發牌
		//***********************************************************
		
		int count = 0;
		// After shuffling, the first 20 cards go out 5 per seat and the remaining 32
		// (deck[20..51]) fill drawPile[0..31].
		shuffle(deck);
		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 5; j++)
			{
				slots[i].cards[j] = deck[count];
				count++;
			}
		}
		for (int i = 0; i < 32; i++)
		{
			drawPile[i] = deck[20 + i];
		}
		// Drops any key pressed before the deal.
		clearPendingInput();
	}
	
	//===========================================================
	// 繪圖
	//===========================================================
	
	public final void render(Graphics graphics)
	{

		//***********************************************************
		// 對各種狀態繪圖
		//***********************************************************

		switch (mode)
		{
			//***********************************************************
			// 遊戲開頭動畫
			//***********************************************************
				
			case 0:
			// introActive is set only when the loop first runs mode 0, so a paint before that
			// draws nothing.
			if (introActive)
			{
				// 繪圖
				drawIntro(graphics);
			}
			break;

			//***********************************************************
			// 遊戲中 / 等待結果
			//***********************************************************
				
			case 1:
			case 2:
			// Play and the hand result share one drawing path; drawPlaying holds the dial still in
			// mode 2.
			drawPlaying(graphics);
			break;
				
			//***********************************************************
			// 選擇主題
			//***********************************************************
			
			case 5:
			// The background colour and tiled frame follow GameMain.theme. The picture for the
			// chosen theme animates: the left one alternates frames 20 and 22 every step under
			// theme 0, and the right one drops from 23 to 21 every fifth step under theme 1. Frame
			// 25 marks the choice at x 60 or 168.
			GameMain.fillBackground(graphics, GameMain.theme == 1 ? 14723754 : 7122943);
			drawTiled(graphics, GameMain.sprites[1], 0 + (GameMain.theme < 1 ? 11 : 0), GameMain.offsetX + 12, GameMain.offsetY + 12, 216, 180);
			GameMain.sprites[1].drawFrame(graphics, 20 + (GameMain.theme < 1 ? 2 : 0) + (GameMain.theme < 1 ? (tick % 2 == 0 ? -2 : 0) : 0), GameMain.offsetX + 36, GameMain.offsetY + 72);
			GameMain.sprites[1].drawFrame(graphics, 21 + (GameMain.theme < 1 ? 0 : 2) + (GameMain.theme > 0 ? (tick % 5 == 0 ? -2 : 0) : 0), GameMain.offsetX + 144, GameMain.offsetY + 72);
			GameMain.sprites[5].drawFrame(graphics, 21, GameMain.offsetX + 48, GameMain.offsetY + 144);
			GameMain.sprites[5].drawFrame(graphics, 22, GameMain.offsetX + 156, GameMain.offsetY + 144);
			GameMain.sprites[1].drawFrame(graphics, (GameMain.theme < 1 ? 10 : 9), GameMain.offsetX + 72, GameMain.offsetY);
			GameMain.sprites[5].drawFrame(graphics, 15, GameMain.offsetX + 72, GameMain.offsetY);
			GameMain.sprites[1].drawFrame(graphics, 25, GameMain.offsetX + 60 + (GameMain.theme == 0 ? 0 : 108), GameMain.offsetY + 48);
			break;
				
			//***********************************************************
			// 遊戲結果
			//***********************************************************
				
			case 6:
			
			// 底板繪圖
			GameMain.drawScreen(graphics, 2, 5, animFrame, GameMain.theme == 1 ? 14723754 : 7122943, 2);
			
			// 結果繪圖
			for (int i = 0; i < 4; i++)
			{
				// Four label frames, 1..4, stacked 36 px apart beside the counters drawn below.
				GameMain.sprites[4].drawFrame(graphics, i + 1, GameMain.offsetX + 48, GameMain.offsetY + 36 * (i + 1));
			}
			clipToScreen(graphics);
			
			// 十位數
			GameMain.sprites[8].drawFrame(graphics, (wins < 10?0:wins / 10), GameMain.offsetX + 120, GameMain.offsetY + 36);
			// Each counter draws its tens digit and then its units digit 15 px to the right.
			// Example: 23 wins draws 2 and 3.
			GameMain.sprites[8].drawFrame(graphics, (losses < 10?0:losses / 10), GameMain.offsetX + 120, GameMain.offsetY + 72);
			GameMain.sprites[8].drawFrame(graphics, (winStreak < 10?0:winStreak / 10), GameMain.offsetX + 120, GameMain.offsetY + 108);
			GameMain.sprites[8].drawFrame(graphics, (lossStreak < 10?0:lossStreak / 10), GameMain.offsetX + 120, GameMain.offsetY + 144);
			// 個位數
			GameMain.sprites[8].drawFrame(graphics, wins % 10, GameMain.offsetX + 120 + 15, GameMain.offsetY + 36);
			GameMain.sprites[8].drawFrame(graphics, losses % 10, GameMain.offsetX + 120 + 15, GameMain.offsetY + 72);
			GameMain.sprites[8].drawFrame(graphics, winStreak % 10, GameMain.offsetX + 120 + 15, GameMain.offsetY + 108);
			GameMain.sprites[8].drawFrame(graphics, lossStreak % 10, GameMain.offsetX + 120 + 15, GameMain.offsetY + 144);
			break;

			//***********************************************************
			// 最終結算
			//***********************************************************
				
			case 7:
			
			// 底板繪圖
			GameMain.fillBackground(graphics, GameMain.theme == 1 ? 14723754 : 7122943);
			GameMain.drawScreen(graphics, 1, -1, 0, GameMain.theme == 1 ? 14723754 : 7122943, 1);
			
			// 結果繪圖
			if (tick < 3)
			{
				// For the first three steps all three computers are drawn in the tally layout.
				drawRow(graphics, 0, 1, 1);
			}
			else if (tick >= 3 && tick <= 13)
			{
				// Steps 3..13 blink the losers by shifting them 400 px right, past the 240-pixel
				// area, on odd ticks, while the winner stays still.
				for (int i = 1; i < 4; i++)
				{
					if (i != highlightSlot)
					{
						drawSlot(graphics, i, ((tick % 2) * 400));
					}
					else
					{
						drawSlot(graphics, i, 0);
					}
				}
				
			}
			else if (tick > 13 && tick <= 17) // 勝出者移動到右側
			{
				// Steps 14..17 slide the winner toward slots[3].x - 24 in quarters: x = start +
				// (target - start) / 4 * (tick - 13), so tick 17 reaches the target up to integer
				// rounding. Seat 1 uses sheet 9, and seat 2 gets +84 so it sits on the same row.
				if (highlightSlot != 1)
				{
					GameMain.sprites[7].drawFrame(graphics, 0 + highlightSlot * 7, GameMain.offsetX + slots[highlightSlot].x + (slots[3].x - 24 - slots[highlightSlot].x) / 4 * (tick - 13), GameMain.offsetY + slots[highlightSlot].y + 24 + (highlightSlot == 2?84:0));
				}
				else
				{
					GameMain.sprites[9].drawFrame(graphics, tick % 2 + (GameMain.theme == 1?0:2), GameMain.offsetX + slots[1].x + (slots[3].x - 24 - slots[1].x) / 4 * (tick - 13), GameMain.offsetY + slots[1].y + 24);
				}

				// The theme frame moves in from the left over the same four steps toward
				// slots[1].x + 24.
				GameMain.sprites[7].drawFrame(graphics, (GameMain.theme == 0?0:7), GameMain.offsetX + (slots[1].x + 24) / 4 * (tick - 13), GameMain.offsetY + slots[1].y + 24);
			}
			else if (tick > 17 && tick <= 23) // 標題跳入
			{
				if (highlightSlot != 1)
				{
					GameMain.sprites[7].drawFrame(graphics, 0 + highlightSlot * 7, GameMain.offsetX + slots[3].x - 24, GameMain.offsetY + slots[highlightSlot].y + 24 + (highlightSlot == 2?84:0));
				}
				else
				{
					GameMain.sprites[9].drawFrame(graphics, (GameMain.theme == 1?0:2) + tick % 2, GameMain.offsetX + slots[3].x - 24, GameMain.offsetY + slots[1].y + 24);
				}

				GameMain.sprites[7].drawFrame(graphics, (GameMain.theme == 0?0:7), GameMain.offsetX + slots[1].x + 24, GameMain.offsetY + slots[1].y + 24);
				// jumpY is indexed 0..5 across steps 18..23, so that table needs at least six
				// entries.
				GameMain.sprites[4].drawFrame(graphics, 0, GameMain.offsetX + 12, GameMain.offsetY + AnimationTable.jumpY[tick - 18]);
				GameMain.sprites[3].drawFrame(graphics, 1, GameMain.offsetX + 12, GameMain.offsetY + AnimationTable.jumpY[tick - 18] - 12);
				GameMain.sprites[3].drawFrame(graphics, 2, GameMain.offsetX + 180, GameMain.offsetY + AnimationTable.jumpY[tick - 18] - 12);
			}
			else // 餘下動畫
			{
				// From step 24 the sprites alternate frames every tick and, after step 30, jitter
				// by 4 px. Frame 57 markers appear ring by ring at steps 24 to 30 around seat 1's
				// position.
				if (highlightSlot != 1)
				{
					GameMain.sprites[7].drawFrame(graphics, 0 + highlightSlot * 7 + tick % 2, GameMain.offsetX + slots[3].x - 24 - (tick > 30?tick % 2 * 4:0), GameMain.offsetY + slots[highlightSlot].y + 24 + (highlightSlot == 2?84:0));
				}
				else
				{
					GameMain.sprites[9].drawFrame(graphics, (GameMain.theme == 1?0:2) + tick % 2, GameMain.offsetX + slots[3].x - 24 - (tick > 30?tick % 2 * 4:0), GameMain.offsetY + slots[1].y + 24);
				}

				GameMain.sprites[7].drawFrame(graphics, (GameMain.theme == 0?0:7) + tick % 2, GameMain.offsetX + slots[1].x + 24 + (tick > 30?tick % 2 * 4:0), GameMain.offsetY + slots[1].y + 24);
				GameMain.sprites[4].drawFrame(graphics, 0, GameMain.offsetX + 12, GameMain.offsetY + 12);
				GameMain.sprites[3].drawFrame(graphics, 1, GameMain.offsetX + 12, GameMain.offsetY + 24 + tick % 2 * 4);
				GameMain.sprites[3].drawFrame(graphics, 2, GameMain.offsetX + 180, GameMain.offsetY + 24 + tick % 2 * 4);

				if (tick >= 24)
				{
					GameMain.sprites[2].drawFrame(graphics, 57, GameMain.offsetX + slots[1].x + 90, GameMain.offsetY + slots[1].y + 24);
				}

				if (tick >= 25)
				{
					GameMain.sprites[2].drawFrame(graphics, 57, GameMain.offsetX + slots[1].x + 120, GameMain.offsetY + slots[1].y + 6);
					GameMain.sprites[2].drawFrame(graphics, 57, GameMain.offsetX + slots[1].x + 60, GameMain.offsetY + slots[1].y + 6);
				}

				if (tick >= 26)
				{
					GameMain.sprites[2].drawFrame(graphics, 57, GameMain.offsetX + slots[1].x + 156, GameMain.offsetY + slots[1].y + 6);
					GameMain.sprites[2].drawFrame(graphics, 57, GameMain.offsetX + slots[1].x + 24, GameMain.offsetY + slots[1].y + 6);
				}

				if (tick >= 27)
				{
					GameMain.sprites[2].drawFrame(graphics, 57, GameMain.offsetX + slots[1].x + 180, GameMain.offsetY + slots[1].y + 36);
					GameMain.sprites[2].drawFrame(graphics, 57, GameMain.offsetX + slots[1].x, GameMain.offsetY + slots[1].y + 36);
				}

				if (tick >= 28)
				{
					GameMain.sprites[2].drawFrame(graphics, 57, GameMain.offsetX + slots[1].x + 156, GameMain.offsetY + slots[1].y + 72);
					GameMain.sprites[2].drawFrame(graphics, 57, GameMain.offsetX + slots[1].x + 24, GameMain.offsetY + slots[1].y + 72);
				}
				
				if (tick >= 29)
				{
					GameMain.sprites[2].drawFrame(graphics, 57, GameMain.offsetX + slots[1].x + 132, GameMain.offsetY + slots[1].y + 96);
					GameMain.sprites[2].drawFrame(graphics, 57, GameMain.offsetX + slots[1].x + 48, GameMain.offsetY + slots[1].y + 96);
				}
				
				if (tick >= 30)
				{
					GameMain.sprites[2].drawFrame(graphics, 57, GameMain.offsetX + slots[1].x + 90, GameMain.offsetY + slots[1].y + 108);
				}
			}
			break;
		}
	}
	
	//===========================================================
	// 遊戲函式
	//===========================================================
	
	private void applyCard(int card)
	{
		// Example: a total of 95 plus card 0x05 gives 100, which the callers treat as a bust. A
		// rank 0 card sets 99 whatever the total.
		switch (card % 0x0D)
		{
			case 0x00: // 直接到 99
				total = 99;
			break;
			
			case 0x04: // 迴轉
				clockwise = !clockwise;
			break;
				
			case 0x0A: // 加減 10
				// When subtracting, the total floors at 0 instead of going negative. Example:
				// total 7 minus 10 gives 0.
				total = addMode ? total + 10 : (total < 10 ? 0 : total - 10);
			break;
				
			case 0x0B: // 跳
			
			// A rank 11 card changes neither the total nor the direction.
			break;
			
			case 0x0C: // 加減 20
				total = addMode ? total + 20 : (total < 20 ? 0 : total - 20);
			break;
				
			default:
				total += card % 0x0D;
				break;
		}
		// The tone marks a card that moved or set the total to exactly 99. Reverse and skip leave
		// the total unchanged, so they don't sound it.
		if (total == 99 && card % 0x0D != 4 && card % 0x0D != 11)
		{
			Sound.playTone(400);
		}
	}
	
	private void pickLane(int pos)
	{
		// Alternates between pos * 2 and pos * 2 + 1 for the same seat. Example: for pos 2 the
		// value becomes 5 if it was 4 or 5, and 4 otherwise. GameMain.authorized then overrides it
		// with 2.
		lastSlotChoice = (lastSlotChoice == pos * 2 || lastSlotChoice == pos * 2 + 1) ? pos * 2 + 1 : pos * 2;
		if (GameMain.authorized)
		{
			lastSlotChoice = 2;
		}
	}

	private int nextSlot(int pos)
	{
		// Example: counter-clockwise from seat 0, pos - 1 is -1, so it wraps to 3; clockwise from
		// seat 3 gives 4 % 4 = 0.
		int nextpos = clockwise ? pos + 1 : (pos - 1 >= 0 ? pos - 1 : 3);
		nextpos %= 4;

		// 如果下位玩家已出局則繼續換
		if (!slots[nextpos].enabled)
		{
			// Recursion steps past each knocked-out seat, so it only returns while at least one
			// seat is enabled.
			nextpos = nextSlot(nextpos);
		}
		return nextpos;
	}
		
	//===========================================================
	// 繪圖函式
	//===========================================================
	
	private void drawScore(Graphics graphics)
	{
		// 繪圖
		GameMain.drawScreen(graphics, 1, -1, 0, GameMain.theme == 1 ? 14723754 : 7122943, 1);
		// The stripes cover three text lines centred vertically. The two centred lines below start
		// where two lines of font height + 5 would be centred, one line height apart.
		GameMain.drawStripes(graphics, (240 - (getFont().getHeight() + 5) * 3) / 2, (getFont().getHeight() + 5) * 3, 1, 3);
		// Each label is a fixed string followed by a number: the current win streak first, then
		// the best streak from GameMain.score.
		String text0 = "\u9023\u52dd\u6b21\u6578 : " + String.valueOf(winStreak);
		String text1 = "\u6700\u9ad8\u9023\u52dd\u6b21\u6578 : " + String.valueOf(GameMain.score);
		
		int x0 = (screenWidth - getTextWidth(getFont(), text0)) / 2;
		int y0 = GameMain.offsetY + (240 - (getFont().getHeight() + 5) * 2) / 2;
		int x1 = (screenWidth - getTextWidth(getFont(), text1)) / 2;
		int y1 = GameMain.offsetY + (240 - (getFont().getHeight() + 5) * 2) / 2 + (getFont().getHeight() + 5);
		clipToScreen(graphics);
		GameMain.drawOutlinedText(graphics, text0, x0, y0, 0xFF0000, 0xFFFF00);
		GameMain.drawOutlinedText(graphics, text1, x1, y1, 0xFF0000, 0xFFFF00);
	}
	
	private void drawPlaying(Graphics graphics)
	{
		// 繪圖
		GameMain.drawScreen(graphics, 1, -1, 0, GameMain.theme == 1 ? 14723754 : 7122943, 1);
		// showingScore replaces the whole play view with the streak panel when there is a streak
		// to show.
		if (showingScore && winStreak > 0)
		{
			drawScore(graphics);
		}
		else
		{
			// The dial turns with tick during play and rests at index 0 in mode 2. The centre card
			// sits at the ring position four ahead of the arc's start.
			int animIndex = mode == 2 ? 0 : tick % 10;
			drawDial(graphics, animIndex);
			drawCard(graphics,  1, dialX + circleDx[(animIndex + 4) % 10] * 4, dialY + circleDy[(animIndex + 4) % 10] * 4, 0);

			// 標示現在積分
			GameMain.sprites[2].drawFrame(graphics, 22, GameMain.offsetX + 87, GameMain.offsetY + 78);
			// Digit frames are 40 + digit, so a total of 7 draws frames 40 and 47.
			GameMain.sprites[2].drawFrame(graphics, 40 + (total < 10 ? 0 : total / 10), GameMain.offsetX + 105, GameMain.offsetY + 87);
			// Units digit: total - total/10*10 equals total % 10 for a non-negative total.
			// Example: 57 gives 5 and 7.
			GameMain.sprites[2].drawFrame(graphics, 40 + (total - total / 10 * 10), GameMain.offsetX + 105 + 15, GameMain.offsetY + 87);

			// 標示使用者手牌
			for (int i = 0; i < 5; i++)
			{
				// While selecting, the chosen card is left out of the row because drawCard type 1
				// shows it in the centre.
				if (!(i == slots[0].selectedIndex && selecting))
				{
					GameMain.sprites[2].drawFrame(graphics, 24, rowX + i * 42, rowY);
					drawCard(graphics, 2, rowX + i * 42, rowY, i);
				}
			}
			if (activeSlot == 0 && !selecting)
			{
				// Cursor x = offsetX + 27 + index * 42, which follows the 42-pixel card spacing of
				// the row.
				GameMain.sprites[2].drawFrame(graphics, 23, GameMain.offsetX + 27 + slots[0].selectedIndex * 42, GameMain.offsetY + 162);
			}
			drawSlotFrame(graphics);
			// Fills the active computer's bubble; drawCard returns at once on the human's turn.
			drawCard(graphics, 3, slots[activeSlot].bubbleX, slots[activeSlot].bubbleY, activeSlot);

			// 加減選擇框
			if (wildcardMode)
			{
				drawSignChoice(graphics);
			}

			// 玩家存活到最後時的提示
			if (slots[0].enabled && bustCount == 3 && activeSlot == 0)
			{
				// The win banner blinks on odd ticks during the mode 2 pause, after activeSlot was
				// set to 0 when the third computer went out.
				if (tick < 8)
				{
					if (tick % 2 == 1)
					{
						GameMain.sprites[3].drawFrame(graphics, 3, alertX, alertY);
					}
				}
				else 
				{
					drawScore(graphics);
				}
			}
			else if (!slots[0].enabled)
			{
				// 顯示結果
				if (showingResult)
				{
					GameMain.sprites[3].drawFrame(graphics, 4, msgX, msgY);
				}
				// 遊戲結束對話方塊
				else
				{
					drawTiled(graphics, GameMain.sprites[2], 10, panelX, panelY, 192, panelHeight);
					graphics.setColor(0);
					clipToScreen(graphics);
					// Each line is centred in the 192-pixel panel: x = panelX + (192 - width) / 2.
					drawText(graphics, GameMain.strings[37], panelX + (192 - getTextWidth(font, GameMain.strings[37])) / 2, panelY + 6);
					drawText(graphics, GameMain.strings[38], panelX + (192 - getTextWidth(font, GameMain.strings[38])) / 2, panelY + 6 + GameMain.topMargin);
					if (tick >= 6)
					{
						// blinkCounter advances once per paint, so the prompt blinks at the paint
						// rate rather than the tick rate.
						if (blinkCounter % 2 == 0)
						{
							drawText(graphics, GameMain.strings[40], panelX + (192 - getTextWidth(font, GameMain.strings[40])) / 2, panelY + panelHeight - GameMain.topMargin - 6);
						}
						blinkCounter++;
					}
				}
			}
		}
		
		// 街機模式時繪圖回合計數
		if (MenuScreen.gameMode == 0)
		{
			// Shows round + 1 over maxRounds + 1 using the digit frames of sheet 8; with maxRounds
			// 8 the first hand shows 1 over 9.
			GameMain.sprites[8].drawFrame(graphics, this.round+1, GameMain.offsetX + 24, GameMain.offsetY + 12);
			GameMain.sprites[2].drawFrame(graphics, 51, GameMain.offsetX + 36, GameMain.offsetY + 12);
			GameMain.sprites[8].drawFrame(graphics, this.maxRounds + 1, GameMain.offsetX + 48, GameMain.offsetY + 12);
		}
	}
	
	private static void drawSignChoice(Graphics graphics)
	{
		drawTiled(graphics, GameMain.sprites[2], 10, GameMain.offsetX + 24 + 12, GameMain.offsetY + 72 + 42, 168, 48);
		GameMain.sprites[2].drawFrame(graphics, 19, GameMain.offsetX + 78, GameMain.offsetY + 123);
		GameMain.sprites[2].drawFrame(graphics, 20, GameMain.offsetX + 138, GameMain.offsetY + 132);
		// The marker sits at x 54 for plus and at x 114 for minus, 60 px apart.
		GameMain.sprites[2].drawFrame(graphics, 21, GameMain.offsetX + 54 + (addMode ? 0 : 60), GameMain.offsetY + 132);
	}
	
	private void drawRow(Graphics graphics, int status, int cursor, int finalTally)
	{
		for (int i = 1; i < 4; i++)
		{
			// 出局者用第 5 格, 被指定者用指定狀態
			int row = (!slots[i].enabled ? 5 : (i != activeSlot && (cursor == -1 || i == cursor)? status : 0));

			// 張數多但 countFaces 小於 2 時改用第 6 格
			if (row == 0 && slots[i].discardCount >= 8 && slots[i].countFaces() < 2)
			{
				row = 6;
			}
			// finalTally == 1 forces the neutral frame and switches to the final-tally layout offsets.
			if (finalTally == 1)
			{
				row = 0;
			}
			
			// 角色
			GameMain.sprites[7].drawFrame(graphics, (i - 1) * 7 + row + (GameMain.theme == 0 ? 7 : (i > 1 ? 7 : 0)), GameMain.offsetX + slots[i].x, GameMain.offsetY + slots[i].y + (finalTally == 1 && i == 2?84:0) + (finalTally == 1?24:0));
			
			// 標題板
			GameMain.sprites[2].drawFrame(graphics, 57, GameMain.offsetX + slots[i].x + (finalTally == 1 || i != 2?0:66), GameMain.offsetY + slots[i].y - (finalTally == 1?18:(i != 2?18:0)) + (finalTally == 1 && i == 2?84:0) + (finalTally == 1?24:0));

			// 顯示三位數積分
			GameMain.sprites[8].drawFrame(graphics, (scores[i] < 100?0:scores[i] / 100), GameMain.offsetX + slots[i].x + (finalTally == 1 || i != 2?0:66) + 18, GameMain.offsetY + slots[i].y - (finalTally == 1?18:(i != 2?18:0)) + (finalTally == 1 && i == 2?84:0) + (finalTally == 1?24:0));
			// Each score is drawn as hundreds, tens and units at +18, +30 and +42. Example: 50
			// draws 0, 5 and 0.
			GameMain.sprites[8].drawFrame(graphics, (scores[i] < 10?0:scores[i] / 10), GameMain.offsetX + slots[i].x + (finalTally == 1 || i != 2?0:66) + 30, GameMain.offsetY + slots[i].y - (finalTally == 1?18:(i != 2?18:0)) + (finalTally == 1 && i == 2?84:0) + (finalTally == 1?24:0));
			GameMain.sprites[8].drawFrame(graphics, scores[i] % 10, GameMain.offsetX + slots[i].x + (finalTally == 1 || i != 2?0:66) + 42, GameMain.offsetY + slots[i].y - (finalTally == 1?18:(i != 2?18:0)) + (finalTally == 1 && i == 2?84:0) + (finalTally == 1?24:0));
		}
	}
	
	//*********************************************************
	// Draw the opponents and the current player's speech bubble.
	//*********************************************************
	
	private void drawSlotFrame(Graphics graphics)
	{
		// row is the reaction frame for the other computers; cursor limits it to one seat, and -1
		// applies it to every seat that isn't active.
		int row = 0;
		int cursor = -1;

		if (activeSlot == 0 && !slots[activeSlot].enabled)
		{
			// Human has lost
			row = 1;
		}
		else if (activeSlot == 0 && (!selecting || wildcardMode))
		{
			// Human is waiting
			row = 0;
		}
		else
		{
			// The reaction follows the rank of the active seat's chosen card. 99 and skip use
			// frame 4, ±10/±20 use 2 or 1 by sign, and reverse uses 3, shown only on the seat the
			// turn passes to.
			switch (slots[activeSlot].cards[slots[activeSlot].selectedIndex] % 0x0D)
			{
				case 0x00:
				case 0x0B:
					row = 4;
				break;
				
				case 0x04:
					row = 3;
					cursor = nextSlot(activeSlot);
				break;
				
				case 0x0A:
				case 0x0C:
					row = addMode ? 2 : 1;
				break;
				
				default:
					row = 0;
				break;
			}
		}
		drawRow(graphics, row, cursor, 0);

		// Speech bubble
		if (activeSlot != 0)
		{
			// Draws bubble frame 52, then text frame 53, 54 or 55 for seats 1, 2 and 3.
			GameMain.sprites[2].drawFrame(graphics, 52, slots[activeSlot].bubbleX, slots[activeSlot].bubbleY);
			GameMain.sprites[2].drawFrame(graphics, 53 + activeSlot - 1, slots[activeSlot].textX, slots[activeSlot].textY);
		}
	}
	
	private void drawCard(Graphics graphics, int type, int x, int y, int slot)
	{
		int card;   //顯示卡片的號碼
		int adjustX = 0; //水平調整
		int adjustY = 0; //垂直調整
		
		switch (type)
		{
			// 1: 中央出過的牌, 2: 玩家手牌
			case 1:
			case 2:
			if ((type == 1 && (activeSlot != 0 || selecting)) || (type == 2))
			{
				if (type == 1)
				{
					// Maps the rank to frames 25..37: frame = 25 + (card + 12) % 13. Rank 1 gives
					// 25, and the 99 card (rank 0) gives 37.
					card = 0x19 + (0x0C + slots[activeSlot].cards[slots[activeSlot].selectedIndex]) % 0x0D;
				}
				else
				{
					card = 0x19 + (0x0C + slots[0].cards[slot]) % 0x0D;
				}
				// Centres the card face in a 42 x 54 cell.
				adjustX = (42 - GameMain.sprites[2].getFrameWidth(card)) / 2;
				adjustY = (54 - GameMain.sprites[2].getFrameHeight(card)) / 2;
				GameMain.sprites[2].drawFrame(graphics, card, x + adjustX, y + adjustY);
			}
			break;
				
			// 電腦出牌的對話框內容
			case 3:
			{
				if (activeSlot == 0)
				{
					return;
				}

				// 兩位數字置中的起點
				int numX = x + (GameMain.sprites[2].getFrameWidth(52) - 2 * GameMain.sprites[2].getFrameWidth(40)) / 2;
				// Centres two digit widths inside the bubble; a 99 card draws the digit 9 (frame
				// 49) twice starting at numX.
				int numY = y + (GameMain.sprites[2].getFrameHeight(52) - GameMain.sprites[2].getFrameHeight(40)) / 2;
				
				switch (slots[slot].cards[slots[slot].selectedIndex] % 0x0D)
				{
					// 99
					case 0x00:
					for (int i = 0; i < 2; i++)
					{
						GameMain.sprites[2].drawFrame(graphics, 49, numX + i * GameMain.sprites[2].getFrameWidth(40), numY);
					}
					break;
						
					// Reverse
					case 0x04:
					GameMain.sprites[2].drawFrame(graphics, 39, x + (48 - GameMain.sprites[2].getFrameWidth(39)) / 2, y + (36 - GameMain.sprites[2].getFrameHeight(39)) / 2);
					break;
					
					// 加減 10
					case 0x0A:
					{
						// Centres three glyphs the same way: the sign, then digit 1 or 2, then 0.
						// The sign follows addMode as it stands when the bubble is drawn.
						int signX = x + (GameMain.sprites[2].getFrameWidth(52) - 3 * GameMain.sprites[2].getFrameWidth(40)) / 2;
						GameMain.sprites[2].drawFrame(graphics, (addMode ? 50 : 51), signX, numY);
						GameMain.sprites[2].drawFrame(graphics, 41, signX + GameMain.sprites[2].getFrameWidth(40), numY);
						GameMain.sprites[2].drawFrame(graphics, 40, signX + 2 * GameMain.sprites[2].getFrameWidth(40), numY);
					}
					break;
								
					// Skip
					case 0x0B:
					GameMain.sprites[2].drawFrame(graphics, 38, x + (48 - GameMain.sprites[2].getFrameWidth(38)) / 2, y + (36 - GameMain.sprites[2].getFrameHeight(38)) / 2);
					break;
					 
					// 加減 20
					case 0x0C:
					{
						int signX = x + (GameMain.sprites[2].getFrameWidth(52) - 3 * GameMain.sprites[2].getFrameWidth(40)) / 2;
						GameMain.sprites[2].drawFrame(graphics, (addMode ? 50 : 51), signX, numY);
						GameMain.sprites[2].drawFrame(graphics, 42, signX + GameMain.sprites[2].getFrameWidth(40), numY);
						GameMain.sprites[2].drawFrame(graphics, 40, signX + 2 * GameMain.sprites[2].getFrameWidth(40), numY);
					}
					break;

					default:
					// The remaining ranks, 1-3 and 5-9, show frame 50, the same frame drawn for
					// the plus sign above, followed by digit frame 40 + rank.
					GameMain.sprites[2].drawFrame(graphics, 50, numX, numY);
					GameMain.sprites[2].drawFrame(graphics, 40 + slots[slot].cards[slots[slot].selectedIndex] % 0x0D, numX + GameMain.sprites[2].getFrameWidth(40), numY);
					break;
				}
			}
			break;
		}
	}

	private void drawDial(Graphics graphics, int animIndex)
	{
		// Draws five tiles at consecutive ring positions from animIndex; raising animIndex by one
		// per step moves the arc round the ten positions.
		for (int i = 0; i < 5; i++)
		{
			GameMain.sprites[2].drawFrame(graphics, 24, dialX + circleDx[(animIndex + i) % 10] * 4, dialY + circleDy[(animIndex + i) % 10] * 4);
		}
	}
	
	private void drawSlot(Graphics graphics, int slot, int shiftX)
	{
		// Uses the same 7-frame block per seat as drawRow with row 0, so seat 3 under theme 0 uses
		// frame 14 + 7 = 21. The +84 lines seat 2 up with seats 1 and 3.
		GameMain.sprites[7].drawFrame(graphics, (slot - 1) * 7 + (GameMain.theme == 0 ? 7 : (slot > 1 ? 7 : 0)), GameMain.offsetX + slots[slot].x + shiftX, GameMain.offsetY + slots[slot].y + (slot == 2?84:0) + 24);
		GameMain.sprites[2].drawFrame(graphics, 57, GameMain.offsetX + slots[slot].x + shiftX, GameMain.offsetY + slots[slot].y - 18 + (slot == 2?84:0) + 24);
			
		GameMain.sprites[8].drawFrame(graphics, (scores[slot] < 100?0:scores[slot] / 100), GameMain.offsetX + slots[slot].x + 18 + shiftX, GameMain.offsetY + slots[slot].y - 18 + (slot == 2?84:0) + 24);
		GameMain.sprites[8].drawFrame(graphics, (scores[slot] < 10?0:scores[slot] / 10), GameMain.offsetX + slots[slot].x + 30 + shiftX, GameMain.offsetY + slots[slot].y - 18 + (slot == 2?84:0) + 24);
		GameMain.sprites[8].drawFrame(graphics, scores[slot] % 10, GameMain.offsetX + slots[slot].x + 42 + shiftX, GameMain.offsetY + slots[slot].y - 18 + (slot == 2?84:0) + 24);
	}
	
	// 開頭動畫; 每次繪圖推進一格
	private void drawIntro(Graphics graphics)
	{
		GameMain.drawScreen(graphics, 1, -1, 0, GameMain.theme == 1 ? 14723754 : 7122943, 1);
		// Steps 0..11 bounce the two side title pieces, half a bounce cycle apart.
		if (tick < 12)
		{
			GameMain.sprites[3].drawFrame(graphics, 0, introX, introY);
			GameMain.sprites[3].drawFrame(graphics, 1, introX - 36 - 12, introY - 12 + bounceOffsets[tick % 4]);
			GameMain.sprites[3].drawFrame(graphics, 2, introX + 138 + 12, introY - 12 + bounceOffsets[(tick + 2) % 4]);
		}
		else if (tick >= 16)
		{
			GameMain.sprites[2].drawFrame(graphics, 22, GameMain.offsetX + 87, GameMain.offsetY + 78);
			drawDial(graphics, tick % 10);
			// Card backs appear one per step: tick 16 draws one and tick 20 draws all five.
			for (int i = 0; i < tick - 15; i++)
			{
				GameMain.sprites[2].drawFrame(graphics, 24, rowX + i * 42, rowY);
			}
		}
		for (int i = 1; i < 4; i++)
		{
			GameMain.sprites[7].drawFrame(graphics, (i - 1) * 7 + (GameMain.theme == 0 ? 7 : (i > 1 ? 7 : 0)), GameMain.offsetX + slots[i].x, GameMain.offsetY + slots[i].y + (tick < 12 ? bounceOffsets[(tick + i) % 4] : 0));
		}
		// This is the only place tick advances in mode 0; the main loop reads it to leave the
		// intro.
		tick++;
	}
	
	//===========================================================
	// 實作的 Canvas 函式
	//===========================================================
	
	//*********************************************************
	//* 暫離遊戲將遊戲切換到暫停狀態
	//*********************************************************

	public final void onPause()
	{
		// 只有在遊戲進行中才會切換到暫停狀態
		if (mode == 1)
		{
			// Applies only during play: after the base pause, a getState of 2 switches to the
			// pause menu and saves mode 1 for resuming.
			super.onPause();

			// 切換到暫停狀態
			if (getState() == 2)
			{
				if (mode != 3)
				{
					previousMode = mode;
				}
				mode = 3;
			}
		}
	}
		
	/**
	 * Returns the result of HttpUtil.verify for the MIDlet, the current displayable, the given
	 * text, site ID and hash length, with the other arguments fixed. Both callers leave the game
	 * when it returns false.
	 */
	private static boolean verifyLicense(String text1, String siteID, int hashLength)
	{
		return HttpUtil.verify(midlet, display.getCurrent(), text1, "YOUR_APP_ID", siteID, "1", hashLength, false);
	}
}
