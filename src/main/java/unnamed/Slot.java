/*
 * Holds one seat's five cards and its screen positions, and picks a card to discard automatically.
 * Card rank is the card value mod 13. Discard choices read CardGameScreen.total and set
 * CardGameScreen.addMode; swapping a card exchanges it with the shared draw pile.
 */
package unnamed;

public final class Slot {
	public boolean enabled = true;
	public int discardCount;		// 丟棄次數
	public int bubbleX;
	public int bubbleY;
	public int x;
	public int y;
	public int textX;
	public int textY;
	public int selectedIndex = 0;	// 欲調整的卡牌索引
	public int[] cards = new int[5];// 五張牌

	// 依位置設定座標
	public final void setLayout(int seat) {
		// Only seats 1 to 3 set coordinates, and any other value leaves them unchanged; the bubble
		// positions are absolute, while the others are shifted by the GameMain offsets.
		// discardCount is reset in every case.
		switch (seat) {
		case 1: // 第1格
			bubbleX = 18;
			bubbleY = 132;
			x = GameMain.offsetX + 18;
			y = GameMain.offsetY + 54;
			textX = GameMain.offsetX + 30;
			textY = GameMain.offsetY + 84;
			break;
		case 2: // 第2格
			bubbleX = 87;
			bubbleY = 132;
			x = GameMain.offsetX + 138;
			y = GameMain.offsetY + 6;
			textX = GameMain.offsetX + 138;
			textY = GameMain.offsetY + 30;
			break;
		case 3: // 第3格
			bubbleX = 156;
			bubbleY = 132;
			x = GameMain.offsetX + 174;
			y = GameMain.offsetY + 54;
			textX = GameMain.offsetX + 198;
			textY = GameMain.offsetY + 84;
			break;
		}

		discardCount = 0;
	}

	// 計算出人頭牌張數
	public final int countFaces() {
		int faces = 0;

		for (int i = 4; i >= 0; i--) {
			// Ranks 4 and 10 to 12 count, so card 17 (rank 4) and card 23 (rank 10) are both
			// counted.
			if (cards[i] % 13 == 4 || cards[i] % 13 >= 10) {
				faces++;
			}
		}

		return faces;
	}

	// 依據目前狀態決定要選取的卡牌索引
	public final int chooseDiscard() {
		// Each call counts as a discard.
		discardCount++;

		int highCardCount = 0;
		int lowCardCount = 0;
		int faceCardCount = 0;
		int[] highCards = new int[5];
		int[] lowCards = new int[5];

		// Both arrays are filled from position 4 downward, so highCards[0] is the highest-position
		// high card.
		for (int i = 4; i >= 0; i--) {
			if (cards[i] % 13 == 4 || cards[i] % 13 >= 10) {
				if (cards[i] % 13 == 4 || cards[i] % 13 == 11 || cards[i] % 13 == 0) {
					// faceCardCount counts high cards of rank 4 or 11.
					faceCardCount++;
				}

				highCards[highCardCount++] = i;
			} else {
				lowCards[lowCardCount++] = i;
			}
		}

		boolean hasHighCards = highCardCount > 0;

		// 五張都是人頭牌時的選擇
		if (highCardCount == 5) {
			// With five high cards and none of rank 4 or 11, the first card that keeps the total
			// at or below 99 is chosen in add mode. With a total of 88, a rank-10 card gives 98
			// and is taken; if none fit, card 0 is returned with addMode off.
			if (faceCardCount <= 0) {
				for (int i = 0; i < 5; i++) {
					if (cards[i] % 13 + CardGameScreen.total <= 99) {
						CardGameScreen.addMode = true;
						return i;
					}
				}

				CardGameScreen.addMode = false;
				return 0;
			}

			for (int i = 0; i < 5; i++) {
				if (cards[i] % 13 == 4 || cards[i] % 13 == 11 || cards[i] % 13 == 0) {
					return i;
				}
			}
		}

		// 找出加上後不超過99的一般牌
		for (int i = 5 - highCardCount - 1; i >= 0; i--) {
			if (cards[lowCards[i]] % 13 + CardGameScreen.total <= 99) {
				return lowCards[i];
			}
		}

		// 丟人頭牌出去
		if (hasHighCards) {
			if (faceCardCount <= 0) {
				CardGameScreen.addMode = false;
				return highCards[0];
			}

			for (int i = 0; i < highCardCount; i++) {
				if (cards[highCards[i]] % 13 == 4 || cards[highCards[i]] % 13 == 11 || cards[highCards[i]] % 13 == 0) {
					return highCards[i];
				}
			}
		}

		// Reached when no low card fits and there are no high cards.
		return 0;
	}

	// 把指定的卡牌跟牌堆裡隨機一張交換
	public final void swapWithRandom() {
		// The selected card goes into the pile at the drawn slot, and the selection and wildcard
		// mode are reset afterwards.
		int playedCard = cards[selectedIndex];
		// With bustCount 2 the index falls in 0 to 41, so drawPile needs at least 32 +
		// bustCount × 5 entries.
		int rand = BaseCanvas.randomRange(0, 32 + CardGameScreen.bustCount * 5);

		cards[selectedIndex] = CardGameScreen.drawPile[rand];
		CardGameScreen.drawPile[rand] = playedCard;
		selectedIndex = 0;
		CardGameScreen.wildcardMode = false;
	}
}
