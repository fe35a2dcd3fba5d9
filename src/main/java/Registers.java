/**
 * The Registers class keeps track of the current state of the CPU
 * registers.
 */
public final class Registers
{
	public int regA = 0;
	public int regB = 0;
	public int pc = 0;
	public int sp = 0;
	public int regX = 0;
	public int regY = 0;
	
	public boolean flagS = false;
	public boolean flagX = false;
	public boolean flagH = false;	// half-carry
	public boolean flagI = false;	// interrupt
	public boolean flagN = false;	// negative
	public boolean flagZ = false;	// zero
	public boolean flagV = false;	// overflow
	public boolean flagC = false;	// carry
/**
 * Registers constructor comment.
 */
public Registers()
{
	super();
}
/**
 * getAB method comment.
 */
public final int getAB()
{
	// A is the high byte and B the low byte, so A = 0x12 and B = 0x34 give 0x1234. The result
	// stays in 0..65535 only while A and B stay in 0..255. The setters enforce that range, but
	// direct writes to the public fields do not.
	return (getRegA() << 8) + getRegB();
}
/**
 * getFlags method comment.
 */
public final int getFlags()
{
	// Packs the flags into one byte, from S at bit 7 down to C at bit 0. With only S and C set the
	// result is 0x81.
	return ( isFlagS() ? 0x80 : 0 ) + ( isFlagX() ? 0x40 : 0 ) +
		   ( isFlagH() ? 0x20 : 0 ) + ( isFlagI() ? 0x10 : 0 ) +
		   ( isFlagN() ? 0x08 : 0 ) + ( isFlagZ() ? 0x04 : 0 ) +
		   ( isFlagV() ? 0x02 : 0 ) + ( isFlagC() ? 0x01 : 0 );
}
/**
 * Return the Pc property value.
 * @return int
 */
public final int getPC()
{
	return pc;
}
/**
 * getRegA method comment.
 */
public final int getRegA()
{
	return regA;
}
/**
 * getRegB method comment.
 */
public final int getRegB()
{
	return regB;
}
/**
 * getRegX method comment.
 */
public final int getRegX()
{
	return regX;
}
/**
 * getRegY method comment.
 */
public final int getRegY()
{
	return regY;
}
/**
 * Return the Sp property value.
 * @return int
 */
public final int getSP()
{
	return sp;
}
/**
 * isFlagC method comment.
 */
public final boolean isFlagC()
{
	return flagC;
}
/**
 * isFlagH method comment.
 */
public final boolean isFlagH()
{
	return flagH;
}
/**
 * isFlagI method comment.
 */
public final boolean isFlagI()
{
	return flagI;
}
/**
 * isFlagN method comment.
 */
public final boolean isFlagN()
{
	return flagN;
}
/**
 * Return the FlagS property value.
 * @return boolean
 */
public final boolean isFlagS()
{
	return flagS;
}
/**
 * isFlagV method comment.
 */
public final boolean isFlagV()
{
	return flagV;
}
/**
 * isFlagX method comment.
 */
public final boolean isFlagX()
{
	return flagX;
}
/**
 * isFlagZ method comment.
 */
public final boolean isFlagZ()
{
	return flagZ;
}
/**
 * resetFlags method comment.
 */
public final void resetFlags()
{
	setFlagS( true );
	setFlagI( true );
	setFlagX( true );
}
/**
 * setAB method comment.
 */
public final void setAB(int newAB)
{
	// Splits a 16-bit value, so 0x1234 gives A = 0x12 and B = 0x34. Bits above bit 15 are dropped.
	setRegA( (newAB >> 8) & 0x0ff );
	setRegB( newAB & 0x0ff );
}
/**
 * setFlagC method comment.
 */
public final void setFlagC(boolean newFlagC)
{
	flagC = newFlagC;
}
/**
 * setFlagH method comment.
 */
public final void setFlagH(boolean newFlagH)
{
	flagH = newFlagH;
}
/**
 * setFlagI method comment.
 */
public final void setFlagI(boolean newFlagI)
{
	flagI = newFlagI;
}
/**
 * setFlagN method comment.
 */
public final void setFlagN(boolean newFlagN)
{
	flagN = newFlagN;
}
/**
 * setFlags method comment.
 */
public final void setFlags( int value )
{
	// Each bit maps to the same flag as in getFlags. Bits above 0x80 are ignored.
	setFlagS( (0x80 & value) == 0 ? false : true );
	setFlagH( (0x20 & value) == 0 ? false : true );
	setFlagI( (0x10 & value) == 0 ? false : true );
	setFlagN( (0x08 & value) == 0 ? false : true );
	setFlagZ( (0x04 & value) == 0 ? false : true );
	setFlagV( (0x02 & value) == 0 ? false : true );
	setFlagC( (0x01 & value) == 0 ? false : true );
	// Bit 0x40 can only clear X here, never set it, because the result is the bit ANDed with the
	// current X. With X false and value 0xC0, S becomes true and X stays false. With X true and
	// value 0x00, X becomes false.
	setFlagX( ((0x40 & value) == 0 ? false : true) && isFlagX() );
}
/**
 * Sets the new program counter.
 * @param newPc int
 */
public final void setPC(int newPc)
{
	pc = newPc;
}
/**
 * setRegA method comment.
 */
public final void setRegA(int newRegA)
{
	// Keeps only the low eight bits, so 0x1FF and -1 both store 0xFF.
	regA = newRegA & 0x0ff;
}
/**
 * setRegB method comment.
 */
public final void setRegB(int newRegB)
{
	regB = newRegB & 0x0ff;
}
/**
 * setRegX method comment.
 */
public final void setRegX(int newRegX)
{
	// Unlike A and B, X, Y, PC and SP are stored unmasked. Any range limit comes from the caller.
	regX = newRegX;
}
/**
 * setRegY method comment.
 */
public final void setRegY(int newRegY)
{
	regY = newRegY;
}
/**
 * Sets the new stack pointer.
 * @param newSp int
 */
public final void setSP(int newSp)
{
	sp = newSp;
}
/**
 * Sets the flagS property (boolean) value.
 * @param newFlagS The new value for the property.
 * @see #isFlagS
 */
public final void setFlagS(boolean newFlagS) {
	flagS = newFlagS;
}
/**
 * setFlagV method comment.
 */
public final void setFlagV(boolean newFlagV)
{
	flagV = newFlagV;
}
/**
 * setFlagX method comment.
 */
public final void setFlagX(boolean newFlagX)
{
	flagX = newFlagX;
}
/**
 * setFlagZ method comment.
 */
public final void setFlagZ(boolean newFlagZ)
{
	flagZ = newFlagZ;
}
}
