/*
 * Holds the six views of one level card, found by id once when the holder is created so
 * LevelsListAdapter can rebind them on each scroll without searching the layout again.
 */
package brivirel.ru.brivirel_2_android.Activity.LevelList.Adapter.ViewHolder;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import brivirel.ru.brivirel_2_android.R;

/**
 * Getters hand back the cached references, and LevelsListAdapter reads all six of them while
 * binding a level.
 */
public class LevelsListViewHolder extends RecyclerView.ViewHolder {
  private ConstraintLayout layout;
  private CardView cardView;
  private ImageView imageViewLevelAvatar;
  private TextView textViewLevelName;
  private TextView textViewLevelDescription;
  private TextView textViewLevelComment;

  public LevelsListViewHolder(@NonNull View itemView) {
    super(itemView);
    // The fields assume each id is bound to a view of that type in view_holder_levels_list. An
    // absent id leaves a null field.
    this.layout = itemView.findViewById(R.id.layout);
    this.cardView = itemView.findViewById(R.id.card_view);
    this.imageViewLevelAvatar = itemView.findViewById(R.id.image_view_level_avatar);
    this.textViewLevelName = itemView.findViewById(R.id.text_view_level_name);
    this.textViewLevelDescription = itemView.findViewById(R.id.text_view_level_description);
    this.textViewLevelComment = itemView.findViewById(R.id.text_view_level_comment);
  }

  /**
   * Root of the card, whose background the adapter swaps to mark the current level.
   */
  public ConstraintLayout getLayout() {
    return layout;
  }

  /**
   * Setters only replace the stored reference; the new view is not added to itemView, so later
   * binding styles whatever view was passed in.
   */
  public void setLayout(ConstraintLayout layout) {
    this.layout = layout;
  }

  /**
   * The adapter sets this card's elevation, flat for the current level and raised for the others.
   */
  public CardView getCardView() {
    return cardView;
  }

  public void setCardView(CardView cardView) {
    this.cardView = cardView;
  }

  public ImageView getImageViewLevelAvatar() {
    return imageViewLevelAvatar;
  }

  public void setImageViewLevelAvatar(ImageView imageViewLevelAvatar) {
    this.imageViewLevelAvatar = imageViewLevelAvatar;
  }

  public TextView getTextViewLevelName() {
    return textViewLevelName;
  }

  public void setTextViewLevelName(TextView textViewLevelName) {
    this.textViewLevelName = textViewLevelName;
  }

  public TextView getTextViewLevelDescription() {
    return textViewLevelDescription;
  }

  public void setTextViewLevelDescription(TextView textViewLevelDescription) {
    this.textViewLevelDescription = textViewLevelDescription;
  }

  public TextView getTextViewLevelComment() {
    return textViewLevelComment;
  }

  public void setTextViewLevelComment(TextView textViewLevelComment) {
    this.textViewLevelComment = textViewLevelComment;
  }
}
