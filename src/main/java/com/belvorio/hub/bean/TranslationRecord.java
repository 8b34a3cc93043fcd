/*
 * A stored translation entry in the Trans table. It holds the source text, the translated text,
 * the path of the translated audio, a speaker number and a lookup tag, plus checkable and chosen
 * flags kept only in memory. Because it extends Model, it implements Observable by hand with a
 * lazily created registry, the same way Note does. Static helpers page through rows counted back
 * from the end, check whether a tag is stored, count rows, and delete every row together with its
 * audio file.
 */
package com.belvorio.hub.bean;

import android.databinding.Bindable;
import android.databinding.Observable;
import android.databinding.PropertyChangeRegistry;

import com.belvorio.common.util.StorageUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import database.annotation.Column;
import database.annotation.Table;
import database.core.Model;
import database.query.From;
import database.query.Select;
import database.transaction.TransactionSupport;

/**
 * 翻译记录
 */
@Table(name = "Trans")
public class TranslationRecord extends Model implements Observable, Serializable {

    @Column(name = "tag")
    private String tag;

    @Column(name = "srcContent")
    private String srcContent;

    @Column(name = "destContent")
    private String destContent;

    @Column(name = "destAudio")
    private String destAudio;

    @Column(name = "fromWho")
    private int fromWho;
    /**
     * These selection flags have no Column annotation, so they are never saved and reset to false
     * whenever a record is loaded.
     */
    private boolean checkable;
    private boolean isChosen;

    public TranslationRecord() {

    }

    /**
     * Leaves tag null, so isRecorded cannot find a record built this way until setTag is called
     * and the row is saved.
     */
    public TranslationRecord(String srcContent, String destContent, String destAudio, int fromWho) {
        this.srcContent = srcContent;
        this.destContent = destContent;
        this.destAudio = destAudio;
        this.fromWho = fromWho;
    }

    @Bindable
    public String getDestAudio() {
        return destAudio;
    }

    @Bindable
    public String getDestContent() {
        return destContent;
    }

    @Bindable
    public int getFromWho() {
        return fromWho;
    }

    /**
     * Returns an empty string when the source is null, so bound text views never receive null.
     */
    @Bindable
    public String getSrcContent() {
        return srcContent == null ? "" : srcContent;
    }

    public String getTag() {
        return tag;
    }

    @Bindable
    public boolean isCheckable() {
        return checkable;
    }

    @Bindable
    public boolean isChosen() {
        return isChosen;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        notifyPropertyChanged(12);
    }

    public void setChosen(boolean chosen) {
        isChosen = chosen;
        notifyPropertyChanged(20);
    }

    public void setDestAudio(String destAudio) {
        this.destAudio = destAudio;
        notifyPropertyChanged(19);
    }

    public void setDestContent(String destContent) {
        this.destContent = destContent;
        notifyPropertyChanged(21);
    }

    public void setFromWho(int fromWho) {
        this.fromWho = fromWho;
        notifyPropertyChanged(14);
    }

    public void setSrcContent(String srcContent) {
        this.srcContent = srcContent;
        notifyPropertyChanged(7);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "Trans{" +
                "srcContent='" + srcContent + '\'' +
                ", destContent='" + destContent + '\'' +
                ", destAudio='" + destAudio + '\'' +
                ", fromWho=" + fromWho +
                '}';
    }

    /**
     * Transient, so a deserialized record starts with no registry and no listeners until a
     * callback is added.
     */
    private transient PropertyChangeRegistry registry;

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        // The lock guards only the lazy creation, so concurrent first registrations share one
        // registry.
        synchronized (this) {
            if (registry == null) {
                registry = new PropertyChangeRegistry();
            }
        }
        registry.add(callback);
    }

    public void notifyChange() {
        synchronized (this) {
            if (registry == null) {
                return;
            }
        }
        registry.notifyCallbacks(this, 0, null);
    }

    public void notifyPropertyChanged(int fieldId) {
        // Notifications sent while no callback is registered are dropped, not queued.
        synchronized (this) {
            if (registry == null) {
                return;
            }
        }
        registry.notifyCallbacks(this, fieldId, null);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        synchronized (this) {
            if (registry == null) {
                return;
            }
        }
        registry.remove(callback);
    }

    // Loads the page of up to 10 rows that ends rowOffset rows before the last row
    public static List<TranslationRecord> pagingQuery(int rowOffset) {
        // Uses the same windowing as Note.pagingQuery: pages of up to 10 rows are counted back
        // from the last row, and a rowOffset at or past the count returns an empty list.
        int count = getAllCount();
        if (rowOffset < count) {
            // With 10 or fewer rows, the first page is the whole table, fetched with no offset or
            // limit.
            if (rowOffset == 0 && count <= 10) {
                Select select = new Select();
                select.all();
                From query = select.from(TranslationRecord.class);
                //直接返回查询结果
                return query.execute();
            } else {
                int limit = Math.min(10, count - rowOffset);
                // The window is counted back from the end. For example, with count 25 and
                // rowOffset 5, offset is 10; with rowOffset 20, limit is 5 and offset is 0.
                int offset = count - rowOffset - limit;
                offset = offset < 0 ? 0 : offset;
                if (offset >= 0 && (count - rowOffset) > 0) {
                    From query = new Select().from(TranslationRecord.class);
                    query.offset(offset);
                    query.limit(limit);
                    return query.execute();
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Returns true when at least one stored row has exactly this tag. Duplicate tags are not
     * rejected, so several rows may share one tag.
     */
    public static boolean isRecorded(String tag) {
        From query = new Select().from(TranslationRecord.class);
        query.where("tag = ?", tag);

        List<TranslationRecord> list = query.execute();
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    public static int getAllCount() {
        Select select = new Select();
        select.all();
        return select.from(TranslationRecord.class).count();
    }

    public static void deleteAll() {
        Select select = new Select();
        select.all();
        List<TranslationRecord> records = select.from(TranslationRecord.class).execute();
        if (null != records && records.size() > 0) {
            // Deleting the audio files is outside the transaction. If a row delete throws, the
            // rows roll back but audio files already removed are not restored.
            TransactionSupport.beginTransaction();
            try {
                for (TranslationRecord record : records) {
                    StorageUtil.getInstance().deleteFile(record.getDestAudio());
                    record.delete();
                }
                //保存到数据库
                TransactionSupport.setTransactionSuccessful();
            } finally {
                // Always closes the transaction; the deletes are committed only if
                // setTransactionSuccessful was reached.
                TransactionSupport.endTransaction();
            }
        }
    }
}
