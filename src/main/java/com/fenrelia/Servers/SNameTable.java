/*
 * Hands out numbers from 0 to 4095 using a bitmap of 256 sixteen-bit chars, and separately maps
 * 256 index slots to numbers, with 65535 marking a free slot. GetNumber and GetNextNumber set the
 * bit of the number they return, and FreeNumber clears it. The index methods store, look up and
 * release slot contents.
 */
package com.fenrelia.Servers;

public class SNameTable {
	private static final int  	TABLE_LENGHT = 256;
	char acTable[] = new char[TABLE_LENGHT];
	int aiIndex[] = new int[TABLE_LENGHT];
	String sName;
	public SNameTable(String sName) {
		for(int i=0;i<TABLE_LENGHT;i++){
			aiIndex[i]=65535;
			}
		this.sName = sName;
	}
	
	// Finds the first clear bit, marks it as used and returns its number
	public int GetNumber(){
		// Integer.MAX_VALUE doubles as the not-found result when all 4096 bits are set. Example:
		// word 0 is 0xFFFF and word 1 is 0x0003, so bit 2 of word 1 is taken and 1*16+2 = 18 is
		// returned.
		int nRc = Integer.MAX_VALUE;
		int i,j;
		char cMask = 0x01;
		for(i=0;i<TABLE_LENGHT;i++){
			char cTmp = acTable[i];
			cMask = 0x01;
			for(j=0;j<16;j++){
				if((cTmp & cMask) == 0){
					nRc = j;
					break;
				}
				else{
					if(j+1<16){
						cMask = (char)(cMask << 1);
					}
					}
			}
			if(nRc < Integer.MAX_VALUE) break;
		}
		if (nRc < Integer.MAX_VALUE){
			acTable[i] = (char)(acTable[i] | cMask) ;	
			nRc = i * 16 + nRc;
		}
		return nRc;
	}
	// Like GetNumber, but searches only the numbers after iStart
	public int GetNextNumber(int iStart){
		int nRc = Integer.MAX_VALUE;
		int i,j;
		// Example: iStart 21 gives word 1, bit 5; the mask is shifted six times and the scan
		// starts at bit 6, so 21 itself is never returned. For bit 15 that word yields nothing and
		// the search moves on.
		int iStrati = iStart/16;
		int iStratj = iStart%16;
		char cMask = 0x01;
		for(i=iStrati;i<TABLE_LENGHT;i++){
			int jTmp;
			char cTmp = acTable[i];
			cMask = 0x01;
			for(jTmp=0;jTmp < iStratj+1;jTmp++){
				cMask = (char)(cMask << 1);
			}
			j=iStratj+1;
			while(j<16){
				if((cTmp & cMask) == 0){
					nRc = j;
					break;
				}
				else{
					if(j+1<16){
						cMask = (char)(cMask << 1);
					}
					}
				j++;
			}
			if(nRc < Integer.MAX_VALUE) break;
			// the following words are searched from their first bit
			iStratj = -1;
		}
		if (nRc < Integer.MAX_VALUE){
			acTable[i] = (char)(acTable[i] | cMask) ;	
			nRc = i * 16 + nRc;
		}
		return nRc;
	}
	public boolean FreeNumber(int nNumber){
		char cMask = 0x01;
		try{
			int i = (nNumber/16);
			int j = nNumber%16;
			cMask = (char)(cMask << j);
			// XOR with all ones inverts the mask so the AND clears only bit j; a number of 4096 or
			// more indexes past the array and yields false.
			cMask = (char)(cMask ^ 0xFFFFFFFF);
			acTable[i] = (char)(acTable[i] & cMask);
			return true;
		} catch( Exception ex ){
			System.out.println(" Free Number fail");
			return false;
		}
	}
	
	public void PutAtIndex(int nIndex, int nNumber){
		aiIndex[nIndex] = nNumber;
	}
	
	/**
	 * When no slot holds nNumber, the loop stops at the last slot and returns 255.
	 */
	public int GetIndex(int nNumber){
		int index = 0;
		while((aiIndex[index] != nNumber)&&(index < TABLE_LENGHT-1))index++;
		return index;
	}
	public int GetNumberFromIndex(int nIndex){
		try{
			return aiIndex[nIndex];
		} catch( Exception ex ){
			System.out.println(" GetNumberFromIndex fail");
			return 65535;
		}
	}
	
	public void FreeIndex(int nIndex){
		aiIndex[nIndex] = 65535;
	}
	/**
	 * Returns 256, the table length, when every slot is in use.
	 */
	public int GetFirstFreeIndex(){
		int index = 0;
		while((index < TABLE_LENGHT)&&(aiIndex[index] != 65535))index++;
		return index;
	}
	

}
