/*
 * Collects a trainer's registration form as text fields, and the nested enums name the allowed
 * choices for id type, course type and gender. It has only setters; Gson reads the fields directly
 * when sending.
 */
package com.valterel.models;

/**
 * The trainer's registration form (POST /trainers/register).
 */
public class RegisterEntity {
    private String trainerId;
    private String id_type;
    private String course_type;
    private String name;
    private String birthday;
    private String phone;
    private String address;
    private String email;
    private String id_number;
    private String where_club;
    private String adept_course;
    private String fitness_years;
    private String resume;
    private String gender;

    /**
     * IdType's constant names are the text itself, for example passport.name() gives "passport";
     * setId_type takes a String, so a constant has to be turned into text before it is set.
     */
    public enum IdType {
        id_card,
        passport,
        MTP
    }

    /**
     * CourseType keeps its text apart from the constant name because private is a Java keyword and
     * cannot name a constant; getText maps privateCourse to "private", groupCourse to "group" and
     * bothCourse to "both".
     */
    public enum CourseType {
        privateCourse("private"),
        groupCourse("group"),
        bothCourse("both");
        private String text;

        CourseType(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * GenderType's name() gives the constant as it stands, "male" or "femal".
     */
    public enum GenderType {
        male,
        femal
    }

    /**
     * The flag is not read; every field starts null.
     */
    public RegisterEntity(boolean isNull) {
    }

    public void setTrainerId(String trainerId) {
        this.trainerId = trainerId;
    }

    public void setId_type(String id_type) {
        this.id_type = id_type;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId_number(String id_number) {
        this.id_number = id_number;
    }

    public void setWhere_club(String where_club) {
        this.where_club = where_club;
    }

    public void setAdept_course(String adept_course) {
        this.adept_course = adept_course;
    }

    public void setFitness_years(String fitness_years) {
        this.fitness_years = fitness_years;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
