/*
 * A news item that can be passed in a Parcel. writeToParcel and CREATOR must keep the same field
 * order: time, title, description. A null time is written as -1 and read back as null.
 */
package brivirel.ru.brivirel_2_android.Model.News;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class News implements Parcelable {
    private Date time;
    private String title;
    private String description;

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            // The nested Creator uses the no-argument constructor and sets the private fields
            // directly, which Java allows inside the enclosing class.
            News news = new News();
            long time = in.readLong();
            news.time = time == -1 ? null : new Date(time);
            news.title = in.readString();
            news.description = in.readString();
            return news;
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    public Date getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time == null ? -1 : time.getTime());
        dest.writeString(title);
        dest.writeString(description);
    }
}
