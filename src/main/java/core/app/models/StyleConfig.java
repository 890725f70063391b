/*
 * Holds seven string fields that are set once in the constructor and never reassigned in the code
 * here. Only id, color and loginType can be read back; the other four are stored but have no
 * getter.
 */
package core.app.models;

/**
 * The signed-in user: id, name, email, phone, profile image, colour and login type.
 */
public class StyleConfig {

    private String id, name, email, phone, profileImage, color, loginType;

    public StyleConfig(String id, String name, String email, String phone, String profileImage, String color, String loginType) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.profileImage = profileImage;
        this.color = color;
        this.loginType = loginType;
    }

    public String getId() {
        return id;
    }

    public String getColor() {
        return color;
    }

    public String getLoginType() {
        return loginType;
    }
}
