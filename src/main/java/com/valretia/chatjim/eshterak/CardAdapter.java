/*
 * Contract for a pager of material cards: base elevation, the card view at a position, and the
 * number of cards.
 */
package com.valretia.chatjim.eshterak;

import com.google.android.material.card.MaterialCardView;

public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 8;

    float getBaseElevation();

    MaterialCardView getCardViewAt(int position);

    int getCount();
}
