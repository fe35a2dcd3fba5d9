// Channel sampler
// sampling channels
public final class ChannelSampler {
	/**
	 * Must be set through setHost before any write to 0x62 or 0x65, and before any sweep
	 * completes, because notifyHost calls into it.
	 */
	public Emulator host=null;
	/**
	 * Sixteen source values filled by setConfig and the constructor; tick copies them into
	 * samples, and register 0x6f reports which of the first eight exceed 127.
	 */
	public int[] config=new int[16];  
	/**
	 * As the code uses it: bit 0 is raised when a sweep completes, bit 1 enables the host signal,
	 * bit 6 selects how sample reads clear flags, and bit 7 lets a write to 0x65 start sampling.
	 */
	public int control=0;			
	public int mode=0;
	public int rateSelect=1;		
	public int sourceMask=0;		
	/**
	 * The low three bits give the next sample slot; a completed sweep leaves exactly 0x80.
	 */
	public int status=0;				
	public int latched=0;			// status at the time of reading
	public int pending=0;			// status new samples
	public int[] samples=new int[8];		
	public boolean running=false;		
	public long elapsed=0;				
	/**
	 * Matches rateSelect=1: 16+(1<<1)=18 with periodUnit 4, so one sample every 72 ticks.
	 */
	public int periodBase=16+(1<<(0+1));
	public int periodUnit=4;			
	
	public final void setHost(Emulator host) {
		this.host=host;
	}
	
	public final void writeRegister(int addr,int d) {
		switch(addr) {
		case 0x62:					
			running=false;			
			// Bit 0 of the written value is dropped and bits 2-4 keep their old value. Bit 0 is
			// set again only when bit 1 is enabled and a sweep has already completed.
			d&=0xe2;
			control=(control&0x1c)|d;
			if((control&0x02)!=0&&(status&0x80)!=0) control|=1;
			notifyHost();
			return;
		case 0x63:					
			d&=0x03;
			mode=d;
			return;
		case 0x64:
			running=false;
			d&=0x7f;
			rateSelect=d;
			// rateSelect>>5 is 0..3, giving a periodBase of 18, 20, 24 or 32, and the low five
			// bits give a periodUnit of 2..64. Example: 0x45 gives 16+(1<<3)=24 and (1+5)*2=12, so
			// one sample every 288 ticks. Sampling stops, so the new rate applies from the next
			// start.
			periodBase=(16+(1<<((rateSelect>>5)+1)));
			periodUnit=(1+(rateSelect&0x1f))*2;
			return;
		case 0x65:
			d&=0x7f;
			sourceMask=d;
			// Without control bit 7 the mask is stored but sampling does not start.
			if((control&0x80)==0) return;
			// Restarting in the middle of a sweep discards that sweep's status and pending flags.
			if(running) {			
				status=0;
				pending=0;
			}
			running=true;			
			elapsed=0;
			control&=0xfe;			
			// With bit 6 set, status bit 7 survives a restart; otherwise status is cleared. Either
			// way the slot index restarts at 0.
			if((control&0x40)==0) {
				status=0;
			} else {
				status&=0x80;
			}
			if((control&0x02)!=0&&(status&0x80)==0) {
				control&=0xfe;
			}
			notifyHost();
			return;
		}
	}
	
	
	public final void setConfig(int addr,int val) {
		config[addr]=val;
	}
	
	/**
	 * Clears the registers and samples and recomputes the period for rateSelect 1; config, host
	 * and elapsed keep their values.
	 */
	public final void reset() {
		control=0;				
		mode=0;					
		rateSelect=1;			
		sourceMask=0;			
		status=0;				
		latched=0;	
		pending=0;			
		for(int i=0;i<8;i++) samples[i]=0;
		periodBase=(16+(1<<((rateSelect>>5)+1)));
		periodUnit=(1+(rateSelect&0x1f))*2;
		running=false;
	}
	
	/**
	 * Returns the same values as readRegister but latches nothing and clears no flag.
	 */
	public final int peekRegister(int addr) {
		switch(addr) {
		case 0x62:
			return control;
		case 0x63:
			return mode;
		case 0x64:
			return rateSelect;
		case 0x65:
			return sourceMask;
		case 0x66:
			return status;
		case 0x67:
			return pending;
		case 0x6f:
			// Bit i is set when config[i] exceeds 127; for example config[0]=200 and config[3]=128
			// give 1+8=9.
			return ((config[0]>127)?1:0)+
			((config[1]>127)?2:0)+
			((config[2]>127)?4:0)+
			((config[3]>127)?8:0)+
			((config[4]>127)?16:0)+
			((config[5]>127)?32:0)+
			((config[6]>127)?64:0)+
			((config[7]>127)?128:0);
		case 0x70:
			return samples[0];
		case 0x72:
			return samples[1];
		case 0x74:
			return samples[2];
		case 0x76:
			return samples[3];
		case 0x78:
			return samples[4];
		case 0x7a:
			return samples[5];
		case 0x7c:
			return samples[6];
		case 0x7e:
			return samples[7];
		default:
			return 0;
		}
	}
	
	// read value of register accordingly the sampler state
	public final int readRegister(int addr) {
		switch(addr) {
		case 0x62:
			return control;
		case 0x63:
			return mode;
		case 0x64:
			return rateSelect;
		case 0x65:
			return sourceMask;
		case 0x66:
			return status;
		case 0x67:
			// The snapshot that sample reads use when control bit 6 is clear.
			latched=pending;
			return pending;
		case 0x6f:
			return ((config[0]>127)?1:0)+
			((config[1]>127)?2:0)+
			((config[2]>127)?4:0)+
			((config[3]>127)?8:0)+
			((config[4]>127)?16:0)+
			((config[5]>127)?32:0)+
			((config[6]>127)?64:0)+
			((config[7]>127)?128:0);
		case 0x70:
			// With control bit 6 set, reading a slot clears status bit 7 and that slot's pending
			// bit. Otherwise only a bit captured by the last read of 0x67 is cleared. If pending
			// was 0x03 at that read and slot 2 completes later, reading 0x74 leaves bit 2 set
			// until 0x67 is read again.
			if((control&0x40)!=0) {
				status&=0x7f;
				pending&=0xfe;
			} else {
				pending&=(~(latched&1));
			}
			return samples[0];
		case 0x72:
			if((control&0x40)!=0) {
				status&=0x7f;
				pending&=0xfd;
			} else {
				pending&=(~(latched&2));
			}
			return samples[1];
		case 0x74:
			if((control&0x40)!=0) {
				status&=0x7f;
				pending&=0xfb;
			} else {
				pending&=(~(latched&4));
			}
			return samples[2];
		case 0x76:
			if((control&0x40)!=0) {
				status&=0x7f;
				pending&=0xf7;
			} else {
				pending&=(~(latched&8));
			}
			return samples[3];
		case 0x78:
			if((control&0x40)!=0) {
				status&=0x7f;
				pending&=0xef;
			} else {
				pending&=(~(latched&16));
			}
			return samples[4];
		case 0x7a:
			if((control&0x40)!=0) {
				status&=0x7f;
				pending&=0xdf;
			} else {
				pending&=(~(latched&32));
			}
			return samples[5];
		case 0x7c:
			if((control&0x40)!=0) {
				status&=0x7f;
				pending&=0xbf;
			} else {
				pending&=(~(latched&64));
			}
			return samples[6];
		case 0x7e:
			if((control&0x40)!=0) {
				status&=0x7f;
				pending&=0x7f;
			} else {
				pending&=(~(latched&128));
			}
			return samples[7];
		default:
			return 0;
		}
	}
	
	public final void tick() {
		if(!running) return;
		elapsed++;
		// elapsed counts up to periodBase*periodUnit, then resets for the next sample.
		if(elapsed==(periodBase*periodUnit)) { // time to sample
			elapsed=0;
			int idx=status&0x07;
			// 0 - single channel selected by the low bits
			// 1 - scanning through the channel selection loop
			if((sourceMask&0x10)==0) {
				// With sourceMask bit 4 clear, one source, config[sourceMask&0x0f], is copied into
				// successive slots.
				samples[idx]=config[sourceMask&0x0f];
			} else {
				// In scan mode, bit 6 selects eight sources starting at 0 or 8; otherwise four
				// sources start at 0, 4, 8 or 12. For example sourceMask 0x14 copies config[4..7]
				// into slots 0-3.
				if((sourceMask&0x40)!=0) {
					samples[idx]=config[(sourceMask&0x08)+idx];
				} else {
					samples[idx]=config[(sourceMask&0x0c)+idx];
				}
			}
			pending|=1<<idx;
			idx++;
			// 0, idx=4 , loop over channels 0-3 only
			// 1, idx=8, loop over all eight 
			//  n-th channel converted, set bit 7, restart at 0
			if(((sourceMask&0x40)==0&&idx==4)||idx==8) {
				status=0x80;
				control|=1;
				notifyHost();
				// sourceMask bit 5 keeps sampling running, and status 0x80 makes the next sweep
				// start at slot 0.
				if((sourceMask&0x20)==0) running=false;
			} else {
				status=idx;
			}
		}
	}
	
	private final void notifyHost() {
		// The host line is asserted only while control bits 0 and 1 are both set, and deasserted
		// otherwise.
		host.getInterrupts().setPending(0xffd2,(control&0x03)==3);
		return;
	}
	// constructor
	public ChannelSampler() {
		// config[0..7] stay zero from the array initializer; only the upper eight sources get
		// preset values.
		for(int i=0;i<8;i++) samples[i]=0;
		config[0x08]=0;
		config[0x09]=0;
		config[0x0a]=0;
		config[0x0b]=0;
		config[0x0c]=255;
		config[0x0d]=0;
		config[0x0e]=128;
		config[0x0f]=0;
	}
}
