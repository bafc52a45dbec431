/*
 * Holds one hadith entry as four plain values: two numbers identifying the entry, a language
 * number and the text itself, each readable and replaceable through its getter and setter.
 */
package com.renvibex.qiblafinder.model;

public class HadithModel {

    private int id;
    private int hadithno;
    private int languageno;
    private String hadithText;

    /**
     * Stores the arguments as given with no checks, so hadithText may be null and the numbers may
     * be zero or negative.
     */
    public HadithModel(int id, int hadithno, int languageno, String hadithText) {
        this.id = id;
        this.hadithno = hadithno;
        this.languageno = languageno;
        this.hadithText = hadithText;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHadithno() {
        return hadithno;
    }

    public void setHadithno(int hadithno) {
        this.hadithno = hadithno;
    }

    public int getLanguageno() {
        return languageno;
    }

    public void setLanguageno(int languageno) {
        this.languageno = languageno;
    }

    public String getHadithText() {
        return hadithText;
    }

    public void setHadithText(String hadithText) {
        this.hadithText = hadithText;
    }
}
