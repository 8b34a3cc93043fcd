/*
 * A stored note row in the NotePad table. It holds a title, content, optional audio and text-file
 * paths, translation text and a favorite flag, plus editable, checkable and chosen flags that
 * exist only in memory. Because it already extends Model it cannot also extend BaseObservable, so
 * it keeps its own lazily created PropertyChangeRegistry, and each bindable setter sends a fixed
 * property id through notifyPropertyChanged. Static helpers count, page, filter and bulk-delete
 * rows through Select queries, and compareTo puts favorites first.
 */
package com.belvorio.hub.bean;

import android.databinding.Bindable;
import android.databinding.Observable;
import android.databinding.PropertyChangeRegistry;
import android.support.annotation.NonNull;

import com.belvorio.common.util.CommonUtil;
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
 * 记事
 */
@Table(id = "_id", name = "NotePad")
public class Note extends Model implements Observable, Serializable,Comparable<Note> {

    @Column(name = "title")
    private String title;
    @Column(name = "content")
    private String content;
    @Column(name = "audioPath")
    private String audioPath;
    @Column(name = "textPath")
    private String textPath;
    @Column(name = "cityName")
    private String cityName;
    @Column(name = "transContent")
    private String transContent;
    @Column(name = "transLan")
    private String transLan;

    @Column(name = "lan")
    private String lan;
    @Column(name = "isFavor")
    private boolean isFavor;

    /**
     * Besides the id, createTime is a unique key: saving a note whose createTime equals a stored
     * one replaces that row instead of adding a second.
     */
    @Column(name = "createTime",unique = true,
            onUniqueConflict = Column.ConflictAction.REPLACE)
    private long createTime;

    /**
     * These three flags have no Column annotation, so they are never stored and start false on
     * every new or loaded instance.
     */
    private boolean editable;
    private boolean checkable;
    private boolean isChose;

    /**
     * Sets createTime once and derives both the text-file name and the default title from it, so
     * all three match. The setTitle call here notifies nobody, because no callback can be
     * registered yet.
     */
    public Note() {
        createTime = System.currentTimeMillis();
        textPath = StorageUtil.voiceWriteDir + createTime + ".txt";
        setTitle(CommonUtil.getInstance().formatDate("yyyy-MM-dd HH:mm", createTime));
    }

    public String getAudioPath() {
        return audioPath;
    }

    @Bindable
    public String getCityName() {
        return cityName;
    }

    @Bindable
    public String getContent() {
        return content == null ? "" : content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getLan() {
        return lan;
    }

    public String getTextPath() {
        return textPath;
    }

    @Bindable
    public String getTitle() {
        return title;
    }

    @Bindable
    public String getTransContent() {
        return transContent;
    }

    @Bindable
    public String getTransLan() {
        return transLan;
    }


    @Bindable
    public boolean isCheckable() {
        return checkable;
    }

    public boolean isChose() {
        return isChose;
    }

    @Bindable
    public boolean isEditable() {
        return editable;
    }

    @Bindable
    public boolean isFavor() {
        return isFavor;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    /**
     * Keeps editable the opposite of checkable, so turning check mode on turns editing off. The
     * editable notification is sent before the checkable one.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        setEditable(!checkable);
        notifyPropertyChanged(12);
    }

    public void setChose(boolean chose) {
        isChose = chose;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
        notifyPropertyChanged(8);
    }

    public void setContent(String content) {
        this.content = content;
        notifyPropertyChanged(6);
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyPropertyChanged(13);
    }

    public void setFavor(boolean favor) {
        isFavor = favor;
        notifyPropertyChanged(22);
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public void setTextPath(String textPath) {
        this.textPath = textPath;
    }

    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(5);
    }

    public void setTransContent(String transContent) {
        this.transContent = transContent;
        notifyPropertyChanged(9);
    }

    public void setTransLan(String transLan) {
        this.transLan = transLan;
        notifyPropertyChanged(3);
    }



    @Override
    public String toString() {
        return "NotePad{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", audioPath='" + audioPath + '\'' +
                '}';
    }

    /**
     * Transient, so Java serialization skips it; a deserialized note starts with null here and
     * gets a new registry on its first callback.
     */
    private transient PropertyChangeRegistry registry;

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        // Only the null check and the creation are locked, so two threads cannot create two
        // registries; the add itself runs outside the lock.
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
        // Id 0 is the same id that BaseObservable.notifyChange sends for a change to the whole
        // object.
        registry.notifyCallbacks(this, 0, null);
    }

    public void notifyPropertyChanged(int fieldId) {
        synchronized (this) {
            // With no registry there are no listeners, so any notification sent before a callback
            // is added is dropped.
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

    /**
     * Unlike the no-arg constructor, this one does not derive textPath from createTime, so
     * textPath stays null unless setTextPath is called.
     */
    public Note(String title, String content, String audioPath) {
        this.title = title;
        this.content = content;
        this.audioPath = audioPath;
        this.createTime = System.currentTimeMillis();

    }


    // Loads the page of up to 10 rows that ends rowOffset rows before the last row
    public static List<Note> pagingQuery(int rowOffset) {
        // A rowOffset equal to or beyond the row count skips both branches and returns an empty
        // list; for example, rowOffset 30 with 25 rows.
        int count = getAllCount();
        if (rowOffset < count) {
            // For a table of at most 10 rows, the first page is simply every row, fetched with no
            // offset or limit.
            if (rowOffset == 0 && count <= 10) {
                Select select = new Select();
                select.all();
                From query = select.from(Note.class);
                //直接返回查询结果
                return query.execute();
            } else {
                int limit = Math.min(10, count - rowOffset);
                // The window is counted back from the end. For example, with count 25 and
                // rowOffset 0, offset is 15; with rowOffset 20, limit is 5 and offset is 0.
                int offset = count - rowOffset - limit;
                offset = offset < 0 ? 0 : offset;
                if (offset >= 0 && (count - rowOffset) > 0) {
                    From query = new Select().from(Note.class);
                    query.offset(offset);
                    query.limit(limit);
                    return query.execute();
                }
            }
        }
        return new ArrayList<>();
    }

    public static int getAllCount() {
        Select select = new Select();
        select.all();
        return select.from(Note.class).count();
    }

    public static List<Note> getAll() {
        Select select = new Select();
        select.all();
        From query = select.from(Note.class);
        return query.execute();
    }

    public static List<Note> getAllFavor() {
        Select select = new Select();
        select.all();
        From query = select.from(Note.class);
        // Filters on the stored favorite flag, so only rows saved with isFavor set to true are
        // returned.
        query.where("isFavor = ?",true);
        return query.execute();
    }

    public static void deleteAll() {
        Select select = new Select();
        select.all();
        List<Note> notes = select.from(Note.class).execute();
        if (null != notes && notes.size() > 0) {
            // Deleting the text files is not part of the database transaction. If a later delete
            // throws, the rows roll back but text files already removed stay gone.
            TransactionSupport.beginTransaction();
            try {
                for (Note note : notes) {
                    StorageUtil.getInstance().deleteFile(note.getTextPath());
                    note.delete();
                }
                //保存到数据库
                TransactionSupport.setTransactionSuccessful();
            } finally {
                // Runs even after an exception. If setTransactionSuccessful was not reached,
                // ending the transaction rolls back the row deletes.
                TransactionSupport.endTransaction();
            }
        }
    }


    /**
     * Puts favorites before non-favorites and treats every other pair as equal. A stable sort such
     * as Collections.sort therefore keeps the existing order within each group.
     */
    @Override
    public int compareTo(@NonNull Note o) {
        if (isFavor() && !o.isFavor()) {
            return -1;
        } else if (!isFavor() && o.isFavor()){
            return 1;
        }
        return 0;
    }
}
