/*
 * A plain profile record, holding a nickname, an age, a gender code and an about-me text, with one
 * getter and one setter per field. No value is checked.
 */
package velsarel.chatmeet.model;

public class User {
    String nickname;
    /**
     * Stored as given, with no range enforced.
     */
    int age;
    // 1 = female, 0 = male
    int gender;
    String aboutme;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAboutme() {
        return aboutme;
    }

    public void setAboutme(String aboutme) {
        this.aboutme = aboutme;
    }
}
