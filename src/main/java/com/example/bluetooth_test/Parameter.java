/*
 * Holds a printer job's settings as fixed-width uppercase hex strings and integer flag values, and
 * joins them into one hex command frame. Setters turn plain numbers or menu labels into hex
 * fields, and getters turn them back. getParameter1 first sums the flag integers into the two MODE
 * bytes, then concatenates every field in frame order. Write_Parameter and Read_Parameter store
 * some of the fields as key=value lines in parameter.h inside a given directory, and Para_init
 * restores the initial values. All state lives in one instance, so whatever setters or a read
 * leave behind is what the next getParameter1 call sends.
 */
package com.example.bluetooth_test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Parameter {
	/**
	 * Each String field is a byte sequence in uppercase hex, two digits per byte, and two-byte
	 * fields keep the low byte first: "F401" stands for 0x01F4, which is 500. Widths must stay
	 * fixed because getParameter1 joins the fields without separators.
	 */
	private String encoder = "28230000";
	private String char_width = "F401";
	private String ink_size = "5A";
	private String speed = "0A00";              //默认喷墨速度
	private String bold = "01";
	private String pix = "FFFF";
	/**
	 * The retainN fields, speed and pix have no setter, so they are sent exactly as initialised.
	 */
	private String retain1 = "00";
	private String head_hight = "1B";
	private String retain2 = "000000000000";
	private String char_space1 = "0000";
	private String char_space2 = "0000";
	private String dis_space1 = "02";
	private String dis_space2 = "02";
	private String retain3 = "0000";
	private String date_length = "0000";
	private String reprint="01";
	private String retain4 = "0000";
	private String bar="23";
	private String texts="00";
	private String retain5 = "000000";
	
	/**
	 * MODE1 and MODE2 are overwritten by every getParameter1 call from the flag integers below,
	 * and only that method reads them.
	 */
	private String MODE1;
	/**
	 * These integers are added together into the MODE1 byte, so each holds the amount it
	 * contributes (photel1 is 0x80, not 1) rather than an on/off switch.
	 */
	private int photel1=0;
	private int buffer=0x20; 
	private int up_and_down=0;
	private int left_and_right=0;
	private int edge=0;
	private int coder=0;
	
	private String MODE2;
	/**
	 * These are summed into MODE2 the same way: setStop stores 0x2, setTiger 0x8, and setPhotel1
	 * sets photel2 to 0x4.
	 */
	private int autostop=0;
	private int photel2=0;
	private int stop=0;
	private int autostart=0;
	private int tiger=0;
	
	private String direction="01";
	private String retain6 = "00";
	private String textname="0000000000000031";
	
	/**
	 * Public and separate from the frame; neither the file nor getParameter1 uses it.
	 */
	public String bluetooth_name="";
	
	
	
	/**
	 * Assigns the same values as the field initialisers, returning the instance to its freshly
	 * built state; bluetooth_name and MODE1/MODE2 are left untouched.
	 */
	public void Para_init(){
		encoder = "28230000";
		char_width = "F401";
		ink_size = "5A";
		speed = "0A00";              //默认喷墨速度
		bold = "01";
		pix = "FFFF";
		retain1 = "00";
		head_hight = "1B";
		retain2 = "000000000000";
		char_space1 = "0000";
		char_space2 = "0000";
		dis_space1 = "02";
		dis_space2 = "02";
		retain3 = "0000";
		date_length = "0000";
		reprint="01";
		retain4 = "0000";
		bar="23";
		texts="00";
		retain5 = "000000";
		
		photel1=0x0;
		buffer=0x20;
		up_and_down=0x0;
		left_and_right=0x0;
		edge=0x0;
		coder=0x0;        //是否带编码器

		autostop=0x0;
		photel2=0x0;
		stop=0x0;
		autostart=0x0;
		tiger=0x0;
		
		direction="01";
		retain6 = "00";
		textname="0000000000000031";
	}
	
	public void Write_Parameter(String path) {
		
		File file = new File(path+"/", "parameter.h"); 
		try {
			// 构造函数中的第二个参数false表示覆盖写文件，先清空文件
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,false)));
			out.write("");
			out.close();
			
			// The second stream appends to the now empty file, so the lines end up in the order
			// written below. An IOException is only printed and may leave the file partly written.
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,true)));
			// Only these keys are saved. speed, pix, texts, date_length and textname are
			// not, so a later read keeps their in-memory values. The last line gets no line break.
			out.write("encoder" + "=" + encoder );
			out.newLine();
			out.write("char_width" + "=" + char_width);
			out.newLine();
			out.write("ink_size" + "=" + ink_size );
			out.newLine();
			out.write("bold" + "=" + bold );
			out.newLine();
			out.write("head_hight" + "=" + head_hight );
			out.newLine();
			out.write("char_space1" + "=" + char_space1 );
			out.newLine();
			out.write("char_space2" + "=" + char_space2 );
			out.newLine();
			out.write("dis_space1" + "=" + dis_space1 );
			out.newLine();
			out.write("dis_space2" + "=" + dis_space2 );
			out.newLine();
			out.write("reprint" + "=" + reprint );
			out.newLine();
			out.write("bar" + "=" + bar );
			out.newLine();
			out.write("direction" + "=" + direction );
			out.newLine();
			// Flags are written in decimal to match Integer.parseInt on reading, so photel1 0x80
			// is stored as photel1=128.
			out.write("photel1" + "=" + Integer.toString(photel1) );
			out.newLine();
			out.write("photel2" + "=" + Integer.toString(photel2) );
			out.newLine();
			out.write("buffer" + "=" + Integer.toString(buffer) );
			out.newLine();
			out.write("up_and_down" + "=" + Integer.toString(up_and_down) );
			out.newLine();
			out.write("left_and_right" + "=" + Integer.toString(left_and_right) );
			out.newLine();
			out.write("edge" + "=" + Integer.toString(edge) );
			out.newLine();
			out.write("coder" + "=" + Integer.toString(coder) );
			out.newLine();
			out.write("autostop" + "=" + Integer.toString(autostop) );
			out.newLine();
			out.write("stop" + "=" + Integer.toString(stop) );
			out.newLine();
			out.write("autostart" + "=" + Integer.toString(autostart) );
			out.newLine();
			out.write("tiger" + "=" + Integer.toString(tiger) );
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits each line at its first '=' and assigns the text after it to the field named before
	 * it. Unknown keys are ignored and empty lines are skipped. Hex fields are taken verbatim
	 * without a width check, so an odd-length value changes the layout of the frame from
	 * getParameter1.
	 */
	public void Read_Parameter(String path) {
		File file = new File(path+"/", "parameter.h");
			String line="";  
		    try {  
		        // If the file is missing, this constructor throws, the trace is printed, and every
		        // field keeps its current value.
		        InputStreamReader instreamReader = new InputStreamReader(new FileInputStream(file),"UTF-8");  
		        BufferedReader buffreader = new BufferedReader(instreamReader);  
		        while ((line = buffreader.readLine()) != null) {  //str读出来一行数据
		            if (line.length() > 0) {  
		            	// A non-empty line without '=' gives index -1, and substring(0, -1)
		            	// throws. That exception, like a NumberFormatException from a non-decimal
		            	// flag, is caught below and ends the read, keeping the fields already
		            	// assigned.
		            	int index = line.indexOf("=");
			            String key = line.substring(0, index);
			            switch (key) {
			            	case "encoder":
			    				encoder = line.substring(index+1, line.length());
			    				break;
			    			case "char_width":
			    				char_width = line.substring(index+1, line.length());
			    				break;
			    			case "ink_size":
			    				ink_size = line.substring(index+1, line.length());
			    				break;
			    			case "bold":
			    				bold = line.substring(index+1, line.length());
			    				break;
			    			case "head_hight":
			    				head_hight = line.substring(index+1, line.length());
			    				break;
			    			case "char_space1":
			    				char_space1 = line.substring(index+1, line.length());
			    				break;
			    			case "char_space2":
			    				char_space2 = line.substring(index+1, line.length());
			    				break;
			    			case "dis_space1":
			    				dis_space1 = line.substring(index+1, line.length());
			    				break;
			    			case "dis_space2":
			    				dis_space2 = line.substring(index+1, line.length());
			    				break;
			    			case "reprint":
			    				reprint = line.substring(index+1, line.length());
			    				break;
			    			case "bar":
			    				bar = line.substring(index+1, line.length());
			    				break;
			    			case "direction":
			    				direction = line.substring(index+1, line.length());
			    				break;
			    			case "photel1":
			    				photel1 = Integer.parseInt(line.substring(index+1, line.length()));
			    				break;
			    			case "photel2":
			    				photel2 = Integer.parseInt(line.substring(index+1, line.length()));
			    				break;
			    			case "buffer":
			    				buffer = Integer.parseInt(line.substring(index+1, line.length()));
			    				break;
			    			case "up_and_down":
			    				up_and_down = Integer.parseInt(line.substring(index+1, line.length()));
			    				break;
			    			case "left_and_right":
			    				left_and_right = Integer.parseInt(line.substring(index+1, line.length()));
			    				break;
			    			case "edge":
			    				edge = Integer.parseInt(line.substring(index+1, line.length()));
			    				break;
			    			case "coder":
			    				coder = Integer.parseInt(line.substring(index+1, line.length()));
			    				break;
			    			case "autostop":
			    				autostop = Integer.parseInt(line.substring(index+1, line.length()));
			    				break;
			    			case "stop":
			    				stop = Integer.parseInt(line.substring(index+1, line.length()));
			    				break;
			    			case "autostart":
			    				autostart = Integer.parseInt(line.substring(index+1, line.length()));
			    				break;
			    			case "tiger":
			    				tiger = Integer.parseInt(line.substring(index+1, line.length()));
			    				break;
			    		}
		            }
		        }     
		        buffreader.close();
		    } catch (Exception e) {  
		        e.printStackTrace();  
		    }  
	}


	/**
	 * Encodes 0 to 4095 as two bytes, low byte first, with the high byte holding one hex digit.
	 * For example, 500 is "1f4", so "F4" is followed by "0" and "1", giving "F401", and 10 gives
	 * "0A00". Values of 4096 or more, and negatives (eight hex digits), leave the field unchanged.
	 */
	public void setChar_width(int char_width) { 
		if(Integer.toHexString(char_width).length()==1)
			this.char_width="0"+Integer.toHexString(char_width).toUpperCase()+"00";
		else if(Integer.toHexString(char_width).length()==2)
			this.char_width=Integer.toHexString(char_width).toUpperCase()+"00";
		else if(Integer.toHexString(char_width).length()==3)
			this.char_width = Integer.toHexString(char_width).substring(1, 3).toUpperCase()+"0"+
						Integer.toHexString(char_width).substring(0, 1).toUpperCase();
	}

	/**
	 * Takes the high digit at position 3 and puts the low byte after it: "F401" gives "1F4", which
	 * is 500. The digit at position 2 is ignored, so only values below 4096 survive a round trip.
	 */
	public int getChar_width() {
		return Integer.parseInt(char_width.substring(3, 4)+char_width.substring(0,2),16);
	}


	/**
	 * Maps step 0 to 10 onto 50 + 20*step as two hex digits; step 2 gives 90, which is "5A". Other
	 * steps leave the field unchanged. The if/else-if pairs are not one chain, but each compares
	 * against a distinct constant, so at most one assignment runs.
	 */
	public void setInk_size(int ink_size) {
		if(ink_size==0){this.ink_size="32";}
		else if(ink_size==1){this.ink_size="46";}
		if(ink_size==2){this.ink_size="5A";}
		else if(ink_size==3){this.ink_size="6E";}
		if(ink_size==4){this.ink_size="82";}
		else if(ink_size==5){this.ink_size="96";}
		if(ink_size==6){this.ink_size="AA";}
		else if(ink_size==7){this.ink_size="BE";}
		if(ink_size==8){this.ink_size="D2";}
		else if(ink_size==9){this.ink_size="E6";}
		else if(ink_size==10){this.ink_size="FA";}
	}

	
	/**
	 * "32" and any string outside the table both give 0, for example an unlisted value loaded from
	 * the file.
	 */
	public int getInk_size() {
		int mInk_size =0;
		if(ink_size.equals("46")){mInk_size=1;}
		else if(ink_size.equals("5A")){mInk_size=2;}
		else if(ink_size.equals("6E")){mInk_size=3;}
		else if(ink_size.equals("82")){mInk_size=4;}
		else if(ink_size.equals("96")){mInk_size=5;}
		else if(ink_size.equals("AA")){mInk_size=6;}
		else if(ink_size.equals("BE")){mInk_size=7;}
		else if(ink_size.equals("D2")){mInk_size=8;}
		else if(ink_size.equals("E6")){mInk_size=9;}
		else if(ink_size.equals("FA")){mInk_size=10;}
		return mInk_size;
	}


	/**
	 * One-byte encoding that dis_space, reprint and texts also use: 0 to 255 becomes two uppercase
	 * hex digits, so 9 gives "09" and 200 gives "C8". Larger or negative values leave the field
	 * unchanged.
	 */
	public void setBold(int bold) {
		if(Integer.toHexString(bold).length()==1)
			this.bold="0"+Integer.toHexString(bold).toUpperCase();
		else if(Integer.toHexString(bold).length()==2)
			this.bold=Integer.toHexString(bold).toUpperCase();
	}


	public int getBold() {
		return Integer.parseInt(bold,16);
	}


	/**
	 * Same low-byte-first layout as setChar_width but accepts four hex digits, so 0 to 65535. For
	 * example, 300 ("12c") becomes "2C01" and 4660 ("1234") becomes "3412".
	 */
	public void setChar_space1(int char_space1) {
		if(Integer.toHexString(char_space1).length()==1)
			this.char_space1="0"+Integer.toHexString(char_space1).toUpperCase()+"00";
		else if(Integer.toHexString(char_space1).length()==2)
			this.char_space1=Integer.toHexString(char_space1).toUpperCase()+"00";
		else if(Integer.toHexString(char_space1).length()==3)
			this.char_space1 = Integer.toHexString(char_space1).substring(1, 3).toUpperCase()+"0"+
			Integer.toHexString(char_space1).substring(0, 1).toUpperCase();
		else if(Integer.toHexString(char_space1).length()==4)
			this.char_space1 = Integer.toHexString(char_space1).substring(2, 4).toUpperCase()+
			Integer.toHexString(char_space1).substring(0, 2).toUpperCase();
	}

	/**
	 * Swaps the bytes back and returns decimal text: "2C01" gives "012C", which is "300".
	 */
	public String getChar_space1() {
		return Integer.toString(Integer.parseInt(char_space1.substring(2, 4)+char_space1.substring(0,2),16));
	}


	/**
	 * Same encoding as setChar_space1.
	 */
	public void setChar_space2(int char_space2) {
		if(Integer.toHexString(char_space2).length()==1)
			this.char_space2="0"+Integer.toHexString(char_space2).toUpperCase()+"00";
		else if(Integer.toHexString(char_space2).length()==2)
			this.char_space2=Integer.toHexString(char_space2).toUpperCase()+"00";
		else if(Integer.toHexString(char_space2).length()==3)
			this.char_space2 = Integer.toHexString(char_space2).substring(1, 3).toUpperCase()+"0"+
			Integer.toHexString(char_space2).substring(0, 1).toUpperCase();
		else if(Integer.toHexString(char_space2).length()==4)
			this.char_space2 = Integer.toHexString(char_space2).substring(2, 4).toUpperCase()+
			Integer.toHexString(char_space2).substring(0, 2).toUpperCase();
	}

	public String getChar_space2() {
		return Integer.toString(Integer.parseInt(char_space2.substring(2, 4)+char_space2.substring(0,2),16));
	}


	/**
	 * One byte as in setBold; the getter returns the value as decimal text.
	 */
	public void setDis_space1(int dis_space1) {
		if(Integer.toHexString(dis_space1).length()==1)
			this.dis_space1="0"+Integer.toHexString(dis_space1).toUpperCase();
		else if(Integer.toHexString(dis_space1).length()==2)
			this.dis_space1=Integer.toHexString(dis_space1).toUpperCase();
	}

	public String getDis_space1() {
		return Integer.toString(Integer.parseInt(dis_space1,16));
	}


	public void setDis_space2(int dis_space2) {
		if(Integer.toHexString(dis_space2).length()==1)
			this.dis_space2="0"+Integer.toHexString(dis_space2).toUpperCase();
		else if(Integer.toHexString(dis_space2).length()==2)
			this.dis_space2=Integer.toHexString(dis_space2).toUpperCase();
	}

	public String getDis_space2() {
		return Integer.toString(Integer.parseInt(dis_space2,16));
	}


	public void setReprint(int reprint) {
		if(Integer.toHexString(reprint).length()==1)
			this.reprint="0"+Integer.toHexString(reprint).toUpperCase();
		else if(Integer.toHexString(reprint).length()==2)
			this.reprint=Integer.toHexString(reprint).toUpperCase();
	}

	public int getReprint() {
		return Integer.parseInt(reprint,16);
	}


	public void setBar(int bar) {
		// Padded to two digits like the other one-byte fields: 35 gives "23" and 5 gives "05".
		this.bar=Integer.toHexString(bar).toUpperCase();
		if(this.bar.length()==1)this.bar="0"+this.bar;
	}

	public int getBar() {
		return Integer.parseInt(bar,16);
	}


	/**
	 * One byte as in setBold. There is no getter and the file never stores it, so it lasts only
	 * for this instance.
	 */
	public void setTexts(int texts) {
		if(Integer.toHexString(texts).length()==1)
			this.texts="0"+Integer.toHexString(texts).toUpperCase();
		else if(Integer.toHexString(texts).length()==2)
			this.texts=Integer.toHexString(texts).toUpperCase();
	}


	/**
	 * Sets photel1 (a MODE1 bit) and photel2 (a MODE2 bit) together from an exactly matched label;
	 * an unknown label changes neither.
	 */
	public void setPhotel1(String photel1) {
		if(photel1.equals("边沿触发")){
			this.photel1=0x0;this.photel2=0x0;}
		else if(photel1.equals("状态触发1")){
			this.photel1=0x80;this.photel2=0x0;}
		else if(photel1.equals("状态触发2")){
			this.photel1=0x80;this.photel2=0x4;}
	}

	
	/**
	 * Returns the label's position from 0 to 2; any other pair, such as one from an edited file,
	 * reads as 0.
	 */
	public int getPhotel1() {
		int mPhotel1=0;
		if(photel1==0x00 && photel2==0x00)	{mPhotel1=0;}
		else if(this.photel1==0x80 && photel2==0x00)	{mPhotel1=1;}
		else if(this.photel1==0x80 && photel2==0x04)	{mPhotel1=2;}
		return mPhotel1;
	}

	
	/**
	 * Stored as given and added into MODE1, so the caller passes the bit amount itself.
	 */
	public void setBuffer(int buffer) {
		this.buffer=buffer;
	}

	public int getBuffer() {
		return buffer;
	}


	/**
	 * Raw amount added into MODE1, with no masking or range check.
	 */
	public void setUp_and_down(int up_and_down) {
		this.up_and_down=up_and_down;
	}

	
	public int getUp_and_down() {
		return up_and_down;
	}


	public void setLeft_and_right(int left_and_right) {
		this.left_and_right=left_and_right;
	}

	
	public int getLeft_and_right() {
		return left_and_right;
	}


	/**
	 * Stores 0 or 0x2 for the MODE2 sum; other labels leave it unchanged.
	 */
	public void setStop(String stop) {
		if(stop.equals("喷印完成停止")){
			this.stop=0x0;
			}
		else if(stop.equals("立即停止")){
			this.stop=0x2;
			}
	}

	
	/**
	 * Any non-zero value reads back as 1, so a stored 0x2 returns 1.
	 */
	public int getStop() {
		int mStop=1;
		if(stop==0x00)	{mStop=0;}
		else	{mStop=1;}
		return mStop;
	}
	
	
	/**
	 * Labels must match exactly, and the first one contains two spaces; 0 or 0x8 goes into MODE2.
	 */
	public void setTiger(String tiger) {
		if(tiger.equals("Do  Nothing")){
			this.tiger=0x0;
			}
		else if(tiger.equals("New printout")){
			this.tiger=0x8;
			}
	}

	
	public int getTiger() {
		int mTiger=1;
		if(tiger==0x00)	{mTiger=0;}
		else	{mTiger=1;}
		return mTiger;
	}


	/**
	 * Unrecognised words keep the previous direction code.
	 */
	public void setDirection(String direction) {
		if(direction.equals("right"))this.direction="01";
		else if(direction.equals("any"))this.direction="02";
		else if(direction.equals("left"))this.direction="03";
		else if(direction.equals("auto"))this.direction="07";
	}

	
	/**
	 * Returns 0 to 3 in code order; an unexpected stored code gives 0, the same as "01".
	 */
	public int getDirection() {
		int mDirection = 0;
		if (direction.equals("01")) {mDirection = 0;}
		else if (direction.equals("02")) {mDirection = 1;}
		else if (direction.equals("03")) {mDirection = 2;}
		else if (direction.equals("07")) {mDirection = 3;}
		
		return mDirection;
	}


	/**
	 * Writes each decimal digit as its ASCII code (0x30 plus the digit) and pads with zeros to 16
	 * hex digits, so 7 gives "37" plus fourteen zeros and 12 gives "3132" plus twelve zeros. From
	 * 100 up the first code is no longer a digit, and from 160 up the field grows past 16 digits.
	 */
	public void setTextname(int textname) {
		if(textname<10)
			this.textname="3"+Integer.toHexString(textname)+"00000000000000";
		else 
			this.textname="3"+Integer.toHexString(textname/10)+"3"+Integer.toHexString(textname%10)+"000000000000";
	}
	
	
	/**
	 * Stored verbatim and sent as is, so it must be exactly four hex digits to keep later fields
	 * in place; the file does not store it.
	 */
	public void setDate_length(String date_length) {
		this.date_length = date_length;
	}
	
		
	/**
	 * Raw amount added into MODE2.
	 */
	public void setAutostop(int autostop) {
		this.autostop=autostop;
	}
		
	public int getAutostop() {		
		return autostop;
	}
	
		// MODE1/MODE2 是各标志位之和的十六进制，不足两位补0
	    public String getParameter1() {
	    	String text_mode1;
	    	// With the defaults, MODE1 is 0x20, giving "20", and after setPhotel1("状态触发2") it is
	    	// 0x80 + 0x20, giving "A0". Values are added rather than OR-ed, so a total above 255
	    	// gives three digits and lengthens the frame.
	    	text_mode1=Integer.toHexString(photel1 + buffer + up_and_down + left_and_right + edge+coder).toUpperCase();
        	if(text_mode1.length() == 1){
        		MODE1="0"+text_mode1;
        	}else {
				MODE1=text_mode1;
			}
        	
        	String text_mode2;
        	// With that same label MODE2 is 0x4, giving "04". Adding setStop("立即停止") and
        	// setTiger("New printout") brings in 0x2 and 0x8, giving "0E".
        	text_mode2 = Integer.toHexString(autostop+photel2 + stop + autostart +  tiger).toUpperCase();
        	if(text_mode2.length() == 1){
        		MODE2="0"+text_mode2;
        	}else {
				MODE2=text_mode2;
			}
        	
			// With every field at its usual width, 100 hex digits follow the fixed leading string.
			// dis_space1/2 come before char_space1/2 here, unlike the field order. There is no ':'
			// prefix or CRLF, unlike getParameter2 and getParameter3.
			return "01100031001932"+encoder+char_width+speed+bold+ink_size+pix
					+retain1+head_hight+retain2+dis_space1+dis_space2+retain3+date_length+char_space1
					+char_space2+reprint+retain4+bar+texts+retain5+MODE1+MODE2+direction+retain6+textname;
			
	    }
	    
	    public void setBluetooth_name(String name){
	    	bluetooth_name = name ;
	    }
	    
	    public String getBluetooth_name(){
	    	return bluetooth_name;
	    }
		
		/**
		 * Returns fixed text that ignores every field and already carries a leading ':' and a
		 * CRLF; getParameter3 differs from it only in its final few digits.
		 */
		public String getParameter2() {
			return ":0110004A000A140000000000000000000000000000000000007C000B\r\n";
		}
		
		public String getParameter3() {
			return  ":0110004A000A14000000000000000000000000000000000000000087\r\n";
		}	
}
