/*
 * Computes a one-byte checksum for a hex string. It adds each two-character hex byte, takes the
 * two's complement of the low byte of the sum, and returns it as two uppercase hex digits.
 */
package com.example.bluetooth_test;

class RLC {

    /**
     * Both fields are reset at the start of each call, so one call's result never carries into the
     * next.
     */
    private int count = 0;

    private String RLC_sot;

    public String calculate_rlc(String data){

        RLC_sot="";
        count=0;
        // An odd trailing character is ignored by the integer division. A non-hex pair makes
        // Integer.valueOf throw NumberFormatException.
        int length = data.length()/2;
        if(data.length() > 0){
            for(int i=0;i<length;i++){
                String buf = data.substring(2*i,2*(i+1));
                count += Integer.valueOf(buf, 16);
            }
        }
        String hex = Integer.toHexString(count).toUpperCase();  //总计转换为十六进制并转化为大写

        // Both branches give (256 − low byte) mod 256. For example, "FF02" sums to 0x101, whose
        // low byte "01" gives FF. "0102" sums to 3, which gives FD.
        if(hex.length() > 2){
           String get_rlc = hex.substring(hex.length()-2,hex.length());
           int  dec_rlc = Integer.valueOf(get_rlc, 16);
           int dec_255=(0xff-dec_rlc+1)&0xff;
           hex=Integer.toHexString(dec_255).toUpperCase();
            RLC_sot= hex;
        }else{
            int dec= (0xff-count+1)&0xff;
            hex=Integer.toHexString(dec).toUpperCase();
            RLC_sot= hex;
        }

        // Pads to two digits: a low byte of 0xF7 gives "9" → "09". A low byte of 0 gives "00".
        if(RLC_sot.length() == 1 ){
            RLC_sot = '0'+RLC_sot;
        }

        return RLC_sot;
    }
}
