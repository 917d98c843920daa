package com.fenbenia.Notifications;

public final class R {
  private R() {
    
  }
  
  public static final class color {
    public static final int body_color = 0x7f040021;
    public static final int title_color = 0x7f04008c;
    private color() {} 
   // you can use them in the form R.color.color_id
   // for example : R.color.title_color 
  }

  public static final class drawable {
    public static final int background = 0x7f060056;
    public static final int default_icon = 0x7f06008d;
    public static final int small_icon = 0x7f0600b3;
    private drawable() {} 
   // you can use them in the form R.drawable.drawable_id
   // for example : R.drawable.default_icon 
  }

  public static final class id {
	  public static final int big_icon = 0x7f070047;
	  public static final int content_text = 0x7f07006c;
	  public static final int content_title = 0x7f07006d;
	  public static final int small_icon = 0x7f0700f9;
	  public static final int app_background = 0x7f070042;
    private id() {} 
   // you can use them in the form R.id.ID
   // for example : R.id.big_icon 
  }

  public static final class layout {
	  
	  public static final int custom_small_notification = 0x7f0a0025;
	  public static final int custom_large_notification = 0x7f0a0024;
	  private layout() {}
    
   // you can use them in the form R.layout.layout_id
   // for example : R.layout.custom_large_notification 
  }
  
   public static final class string {
	 
	  public static final int app_name = 0x7f0c001b;
    private string() {} 
   // you can use them in the form R.string.name_id
   // for example : R.string.app_name 
  }

 }
