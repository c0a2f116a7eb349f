/*
 * Binds a list of client loyalty levels to cards, marking the user's current level and telling the
 * user how much more must be accumulated to reach each level above it. The constructor copies the
 * current level and accumulated amount from the user's account once, so later changes to the user
 * are not seen by this adapter. Binding compares each level's value with the current level's value
 * to pick background, elevation and whether the hint shows, and Picasso loads the avatar with an
 * error drawable as fallback.
 */
package brivirel.ru.brivirel_2_android.Activity.LevelList.Adapter;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import brivirel.ru.brivirel_2_android.Activity.LevelList.Adapter.ViewHolder.LevelsListViewHolder;
import brivirel.ru.brivirel_2_android.Model.AccountClient.AccountClientLevel;
import brivirel.ru.brivirel_2_android.Model.User.User;
import brivirel.ru.brivirel_2_android.Model.Utils.UnitConverter;
import brivirel.ru.brivirel_2_android.R;

public class LevelsListAdapter extends RecyclerView.Adapter<LevelsListViewHolder> {
  List<AccountClientLevel> items;
  AccountClientLevel currentLevel;
  int userAccumulatedAmount;

  public LevelsListAdapter(List<AccountClientLevel> items, User user) {
    this.items = items;
    // user.getAccountClient() must be non-null; the level itself may be null, and then no card is
    // highlighted and every hint is shown.
    this.currentLevel = user.getAccountClient().getLevel();
    this.userAccumulatedAmount = user.getAccountClient().getAccumulatedAmount();
  }

  @NonNull
  @Override
  public LevelsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_levels_list, parent, false);
    return new LevelsListViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull LevelsListViewHolder holder, int position) {
    // Reads the item by the holder's adapter position rather than the position argument.
    AccountClientLevel level = items.get(holder.getAdapterPosition());

    //устанавливаем подсветку для текущего уровня
    ConstraintLayout layout = holder.getLayout();
    layout.setBackgroundResource(currentLevel != null && currentLevel.getValue() == level.getValue() ?
        R.drawable.background_view_holder_levels_list_highlighted : R.drawable.background_view_holder_levels_list);

    // Levels at or below the current value hide the hint; with current value 2, levels 1 and 2
    // hide it and level 3 shows it.
    TextView textViewLevelComment = holder.getTextViewLevelComment();
    // выводим подсказку до какого уровня необходимо дозакупиться
    textViewLevelComment.setVisibility(currentLevel != null && currentLevel.getValue() >= level.getValue() ?
        View.GONE : View.VISIBLE);

    // устанавливаем эффект возвышения для текущего уровня
      CardView cardView = holder.getCardView();
      // The current level lies flat at 0dp while the others are raised by 4dp, converted to pixels
      // with the card's context.
      cardView.setCardElevation(currentLevel != null && currentLevel.getValue() == level.getValue() ?
              UnitConverter.dpToPx(holder.getCardView().getContext(), 0) : UnitConverter.dpToPx(holder.getCardView().getContext(), 4));

      TextView textViewLevelName = holder.getTextViewLevelName();
    textViewLevelName.setText(level.getLabel());

    TextView textViewLevelDescription = holder.getTextViewLevelDescription();
    // Cashback is printed as an integer followed directly by the resource text, e.g. cashback 5
    // gives "5" plus that text.
    textViewLevelDescription.setText(String.format("%d%s", level.getCashback(), textViewLevelDescription.getContext().getString(R.string.levels_list_item_level_description)));

    // The hint receives the level's threshold minus the user's total, e.g. 10000 - 7500 = 2500;
    // reached levels give zero or less, but their hints are hidden above.
    textViewLevelComment.setText(String.format(textViewLevelComment.getContext().getString(R.string.levels_list_item_level_comment), level.getAccumulatedAmount() - userAccumulatedAmount));

    // A null or empty URL skips the network load and shows the error drawable directly.
    if (level.getImageUrl() != null && !level.getImageUrl().isEmpty()) {
        Picasso.get()
                .load(level.getImageUrl())
                .error(R.drawable.ic_img_error)
                .into(holder.getImageViewLevelAvatar());
    } else
        Picasso.get()
                .load(R.drawable.ic_img_error)
                .into(holder.getImageViewLevelAvatar());
  }

  @Override
  public int getItemCount() {
    return items.size();
  }
}
