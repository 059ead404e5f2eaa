package com.aditya.jokes;

import java.util.Comparator;

public class JokeRow {

	int jokeid;
	String date_added;
	String intro;
	String content;
	int n_ratings;
	float rating;
	int favorite;
	float local_rating;
	
	
	public String getDate_added() {
		return date_added;
	}
	public void setDate_added(String date_added) {
		this.date_added = date_added;
	}
	public String getContent() {
		return content;
	}
	public int getFavorite() {
		return favorite;
	}
	public String getIntro() {
		return intro;
	}
	public int getJokeid() {
		return jokeid;
	}
	public float getLocal_rating() {
		return local_rating;
	}
	public int getN_ratings() {
		return n_ratings;
	}
	public float getRating() {
		return rating;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public void setJokeid(int jokeid) {
		this.jokeid = jokeid;
	}
	public void setLocal_rating(float local_rating) {
		this.local_rating = local_rating;
	}
	public void setN_ratings(int n_ratings) {
		this.n_ratings = n_ratings;
	}
	public void setRating(float rating) {
		this.rating = rating;
	}
	
	/**
	 * Dates are compared as strings, so newest first holds only for a format that sorts lexically,
	 * such as year-month-day. A null date throws here.
	 */
	public static Comparator<JokeRow> date_COMPARATOR = new Comparator<JokeRow>()
	{
	    // Overiding the compare method to sort the date
		// Sort by date, newest first - if date is same higher jokeid shows first
	    public int compare(JokeRow jokeRow1, JokeRow jokeRow2) 
	    {
	        String date_added1 = jokeRow1.getDate_added();
	        String date_added2 = jokeRow2.getDate_added();
	        
	        int jokeid1 = jokeRow1.getJokeid();
	        int jokeid2 = jokeRow2.getJokeid();

	        // For equal dates the higher jokeid comes first, for example id 12 before id 7.
	        if(date_added1.equals(date_added2)){
	        	if(jokeid1 > jokeid2) return -1;
	        	return 1;
	        }
	        
	        return date_added2.compareTo(date_added1);
	    }
	};
	
	/**
	 * Highest rating first; equal ratings fall back to more ratings first, so 4.5 with 10 ratings
	 * comes before 4.5 with 3.
	 */
	public static Comparator<JokeRow> Rating_COMPARATOR = new Comparator<JokeRow>()
	{
	    // Overiding the compare method to sort the Rating
		// Sort by Rating, highest first - if rating is same more ratings show first
	    public int compare(JokeRow jokeRow1, JokeRow jokeRow2) 
	    {
	        float rating1 = jokeRow1.getRating();
	        float rating2 = jokeRow2.getRating();
	        
	        int n_ratings1 = jokeRow1.getN_ratings();
	        int n_ratings2 = jokeRow2.getN_ratings();

	        if(rating1==rating2 && n_ratings1 == n_ratings2) return 0;
	        
	        if(rating2>rating1) return 1;
	        if(rating1>rating2) return -1;
	        if(n_ratings1>n_ratings2) return -1;
	        
	        return 1;
	    }
	};
	
	public static Comparator<JokeRow> nRating_COMPARATOR = new Comparator<JokeRow>()
	{
	    // Overiding the compare method to sort  - n_ratings
		// Sort by No of Users rated, most first
	    public int compare(JokeRow jokeRow1, JokeRow jokeRow2) 
	    {
	        int n_ratings1 = jokeRow1.getN_ratings();
	        int n_ratings2 = jokeRow2.getN_ratings();

	        if(n_ratings1 == n_ratings2) return 0;
	        // Equality was handled above, so this is effectively a less-than test.
	        if(n_ratings1<=n_ratings2) return 1;
	        
	        return -1;
	    }
	};
	
	/**
	 * Favorites (1) come before non-favorites (0).
	 */
	public static Comparator<JokeRow> favorite_COMPARATOR = new Comparator<JokeRow>()
	{
	    // Overiding the compare method to sort favorites - 1-favorite 0 - non favorite
		// Sort by Favorites, favorites first
	    public int compare(JokeRow jokeRow1, JokeRow jokeRow2) 
	    {
	        int favorite1 = jokeRow1.getFavorite();
	        int favorite2 = jokeRow2.getFavorite();

	        if(favorite1 == favorite2) return 0;
	        if(favorite1<=favorite2) return 1;
	        
	        return -1;
	    }
	};
	
	
	public static Comparator<JokeRow> name_COMPARATOR = new Comparator<JokeRow>()
	{

	    // Overiding the compare method to sort the NAME
	    public int compare(JokeRow jokeRow1, JokeRow jokeRow2) 
	    {

	        // A null intro throws. String.compareTo is case-sensitive, so uppercase letters sort
	        // before lowercase ones.
	        String name1 = jokeRow1.getIntro();
	        String name2 = jokeRow2.getIntro();

	        //ascending order
	        return name1.compareTo(name2);
	    }
	};	
	
}
