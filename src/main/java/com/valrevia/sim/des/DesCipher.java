/*
 * Implements DES on arrays holding one bit per element and uses it as two-key triple DES over a
 * 16-byte buffer. Bytes are spread into bits, reordered through 1-based permutation tables, passed
 * through sixteen Feistel rounds and packed back into bytes. generateSubkeys fills the shared
 * subkeys field that desRounds reads, so every single-block call rebuilds the schedule for its own
 * key right before its rounds. encrypt runs encrypt, decrypt, encrypt on each 8-byte half, and
 * decrypt applies the inverse steps in reverse order.
 */
package com.valrevia.sim.des;

public final class DesCipher implements BlockCipher{

    /**
     * Sixteen 48-bit round keys, one bit per element; generateSubkeys replaces every entry with a
     * fresh array, so they belong to the key scheduled last.
     */
    private byte[][] subkeys=new byte[16][48];
    /** * 生成子密钥 */
    private void generateSubkeys(byte[] key) {
        //根据函数表PC-1 对初始密钥置换，并将置换结果放在一个56位长的中间单元中
        byte[] d = permute(toBits(key,64),PC1,56);
        // c0 and d0 carry over between loop iterations, so rotations add up: round i uses halves
        // rotated by the sum of SHIFTS[0..i].
        byte[] c0=new byte[28];
        byte[] d0=new byte[28];
        System.arraycopy(d, 0, c0, 0, 28);
        System.arraycopy(d, 28, d0, 0, 28);

        //生成16个子密钥
        for(int i=0;i<16;i++){
            //通过对C和D两个半部分连续进行左移位操作，生成下一个加密步骤要用到的子密钥。移位的位数由迭代次数决定。
            c0=rotateLeft(c0,28,SHIFTS[i]);
            d0=rotateLeft(d0,28,SHIFTS[i]);

            //将C、D两个半部分合并回d
            System.arraycopy(c0, 0, d, 0, 28);
            System.arraycopy(d0, 0, d, 28, 28);

            //根据函数表PC-2 置换数据
            subkeys[i] = permute(d,PC2,48);
        }
    }
    /** * 将28位的半密钥循环左移 * * @param stateInOut 需要左移的数据 * @param nBits 位数（按28位处理） * @param nShift 需要左移的位数 * @return 左移后的数据 */
    private static byte[] rotateLeft (byte[] stateInOut, int nBits,int nShift) {

        // Rotates in place and returns the same array: temp keeps the original, the tail moves to
        // the front and the saved head wraps to the end. With nShift 2, b0 b1 b2 .. b27 becomes b2
        // .. b27 b0 b1.
        byte[] temp = new byte[28];
        System.arraycopy (stateInOut, 0, temp, 0, 28);
        System.arraycopy (stateInOut, nShift, stateInOut, 0, 28 - nShift);
        System.arraycopy (temp, 0, stateInOut, 28 - nShift, nShift);
        return stateInOut;
    }
    /** * DES加密操作 * * @param dataIn 需要加密的数据 * @param offIn 未使用 * @param key 密钥 * @param offKey 未使用 * @return 加密结果数据 */
    private byte[] processBlock ( byte[] dataIn, int offIn, byte[] key, int offKey,byte[] covector) {
        int i;

        byte[] roundData = new byte[8],cipherState = new byte[8];
        if(covector!=null) {
            System.arraycopy(covector, 0, cipherState, 0, 8);
        }

        // The body runs once, for the block at dataIn[0..7]; subkeys are rebuilt from key[0..7]
        // immediately before desRounds reads them.
        for (i=0; i<8; i+=8){
            // 取出8字节数据块
            System.arraycopy(dataIn, 0, roundData, 0, 8);
            //生成子密钥
            generateSubkeys(key);
            //迭代方式加密（加密过程），包含IP变换和IP逆变换
            roundData = desRounds(roundData, 0);
            System.arraycopy(roundData, 0, cipherState, 0, 8);
        }
        return roundData;
    }
    /** * 轮函数 * * @param n 32位的右半部分 * @param k 48位的子密钥 * @return 32位的轮函数输出 */
    private byte[] feistel(byte[] n,byte[] k){
        //根据E 盒替换表，选择32位输入数据中的某些数位，再重新排列成48位长度的数据块。
        //在每次迭代中，都需要用到数据的所有位，但这些位必须按照不同的顺序使用，而这正是E 盒的功能，除此之外，E 盒还对数据进行扩展。
        byte[] m = permute(n,E_TABLE,48);
        //异或运算
        m=xorInPlace(m,k, 48);
        byte[] kByte=new byte[1];
        byte[] kBit=new byte[32];
        int rl=0,rh=0;
        // Each 6-bit group selects one S-box entry: its outer bits give the row 0..3 and its
        // middle four bits the column 0..15. Bits 1 0 1 1 0 1 give row 3 and column 6, so
        // S_BOXES[i][3][6] is read and its low nibble fills kBit[4i..4i+3].
        for (int i = 0, offA = 0, offExp = 0; i < 8; i++, offA += 6,offExp += 4){
            rh = (m[offA] << 1) + m[offA + 5];
            rl = ((m[offA+1] << 3) + (m[offA + 2] << 2)+(m[offA + 3] << 1) + m[offA + 4]);
            kByte[0] = S_BOXES[i][rh][rl];
            //将输出转换为二进制形式
            System.arraycopy(toBits(kByte,4),0,kBit,offExp, 4);
        }
        m = permute(kBit , P_TABLE , 32);
        return m;
    }
    /**
     * Writes the XOR back into m and returns m; callers pass arrays just made by permute or
     * feistel, so no shared array is changed.
     */
    private static byte[] xorInPlace(byte[] m, byte[] c, int n){
        for (int i=0; i<n; i++)
            m[i] ^= c[i];
        return m;
    }
    /** * DES加密过程 * * @param m 加密的数据 * @param rn 加密方式 * 1：解密 0：加密 * @return 加密后的信息 */
    private byte[] desRounds (byte[] m, int rn){
        byte[] dataNew = new byte[32];
        byte[] block = permute(toBits(m,64), IP, 64);
        byte[] L0 = new byte[32],R = new byte[32];
        System.arraycopy(block, 0, L0, 0, 32);
        System.arraycopy(block, 32, R, 0, 32);
        // 加密
        if (rn == 0){
            for (int i=0; i<16; i++){
                /**
                 * the new left is the old right and the new right is the
                 * old left xored with the round function of the old right.
                 */
                System.arraycopy(R, 0, dataNew, 0, 32);
                // dataNew keeps the old R, which becomes the new L once R is replaced by f(R, K)
                // XOR L. The XOR lands in feistel's fresh output, leaving subkeys untouched.
                R = xorInPlace(feistel(R,subkeys[i]), L0, 32);
                System.arraycopy(dataNew, 0, L0, 0, 32);
            }
        }
        // 解密
        else if (rn == 1){
            for (int i=15; i>=0; i--){
                System.arraycopy(R, 0, dataNew, 0, 32);
                R = xorInPlace(feistel(R,subkeys[i]), L0, 32);
                System.arraycopy(dataNew, 0, L0, 0, 32);
            }
        }
        // For rn other than 0 or 1 neither loop runs, so the result is just IP, the half swap and
        // IP_INVERSE applied to the input.
        System.arraycopy(L0, 0, block, 0, 32);
        System.arraycopy(R, 0, block, 32, 32);
        // 交换左右两个半部分
        System.arraycopy(block, 0, dataNew, 0, 32);
        System.arraycopy(block, 32, block, 0, 32);
        System.arraycopy(dataNew, 0, block, 32, 32);

        /** * 使用IP逆变换函数表对经过了16次迭代产生的数据块进行置换，产生经过置换的数据。 */
        byte[] res = permute(block, IP_INVERSE, 64);
        byte[] resNew = new byte[8];
        // Packs bits back MSB first: bit i sets shift 7 - i%8 in byte i/8, so bit 9 becomes 0x40
        // in byte 1.
        for (int i=0; i<64; i++)
            resNew[i/8] |= res[i] << (7-i%8);
        return resNew;
    }

    @Override
    public final byte[] encrypt(byte[] dataIn, int offIn, byte[] key, int offKey, int n,byte[] covector){
        byte[] key1;
        byte[][] res = new byte[2][8];
        byte[] prevCipherState = new byte[8];
        byte[] block = new byte[8];
        byte[] dataOut = new byte[16];
        // Exactly 16 bytes are read from dataIn and returned, and key needs 16 bytes; each 8-byte
        // half is transformed independently of the other.
        for (int i=0; i<16; i+=8){
                System.arraycopy(dataIn, i, block, 0, 8);
                /** * 分三段加密：用前8字节密钥加密，用后8字节密钥解密，再用前8字节密钥加密，等价于三重加密算法 */

                // 用前8个字节加密
                res[0] = processBlock(block, 8, key, 0, null);

                // processBlock and processBlockInverse read only the first 8 bytes of the key they
                // get, so the full key acts as K1, while key1 copies key[8..15] as K2.
                key1 = new byte[8];
                System.arraycopy(key, 8, key1, 0, 8);
                res[1] = processBlockInverse(res[0],8, key1, 0, null);

                res[0] = processBlock(res[1], 8, key, 0, null);
                System.arraycopy(res[0], 0, dataOut, i, 8);
                System.arraycopy(dataOut, i, prevCipherState, 0, 8);
        }
        return dataOut;
    }

    @Override
    public final byte[] decrypt(byte[] dataIn, int offIn, byte[] key, int offKey,int n,byte[] covector){
        byte[] key1;
        byte[][] res = new byte[2][8];
        int i;
        byte[] prevCipherState = new byte[8];
        byte[] dataOut = new byte[16];

        for (i=0; i<16; i+=8){
                // Per half this runs D(K1), E(K2), D(K1), undoing encrypt's steps in reverse
                // order; only the first 8 bytes of this copy, the current half, are read.
                key1 = new byte[16-i];
                System.arraycopy(dataIn, i, key1, 0, 16-i);

                res[0] = processBlockInverse(key1,8, key, 0, null);

                key1 = new byte[8];
                System.arraycopy(key, 8, key1, 0, 8);
                res[1] = processBlock(res[0],8, key1, 0, null);

                key1 = new byte[16-i];
                System.arraycopy(dataOut, i, key1, 0, 16-i);

                res[0] = processBlockInverse(res[1],8, key, 0, null);
                System.arraycopy(res[0], 0, dataOut, i, 8);

                System.arraycopy(dataIn, i, prevCipherState, 0, 8);
        }
        return dataOut;
    }

    /**
     * Decrypts dataIn[0..7] under key[0..7]: it rebuilds the subkeys, then desRounds in mode 1
     * applies them from the 16th down to the 1st.
     */
    private byte[] processBlockInverse (byte[] dataIn, int offIn, byte[] key, int offKey,byte[] covector){
        int i;
        byte[] dataOut=new byte[8],roundData ,cipherState = new byte[8];
        if(covector!=null) {
            System.arraycopy(covector, 0, cipherState, 0, 8);
        }

        for (i=0; i<8; i+=8) {
            /**
             * 第一不同点就是选择子密钥的顺序是由第16圈至第1圈，
             * 即这回密钥是K16、K15、...K1的流程来运算的；
             */
            generateSubkeys(key);
            roundData = new byte[8];
            System.arraycopy(dataIn, 0, roundData, 0, 8);
            /**
             * 在第一轮解密时，IP后的运算资料是直接送到第一轮路线做解密运算，
             * 并未经过一次分割，因此也不需先经过一次左右交换（按:因为在上次加密时第16轮时，
             * 最后一次做了一次左右交换，故解密时不应采用交换）再送到第一轮做运算，这就是不同的地方之二。
             * */
            //迭代方式解密
            dataOut = desRounds(roundData, 1);
            System.arraycopy(dataIn, 0, cipherState, 0, 8);
        }
        return dataOut;
    }
    /** * 按置换表重新排列位 * * @param in 输入的位数组 * @param d 置换表 * @param n 输出的位数 * @return 置换后的位数组 */
    private static byte[] permute(byte[] in,byte[] d,int n){
        // out1 holds 64 entries, so n may not exceed 64; table entries are 1-based, so an entry of
        // 58 copies in[57].
        byte[] out1=new byte[64];
        byte[] out = new byte[n];
        for(int i=0;i<n;i++){
            out1[i]=in[d[i]-1];
        }
        System.arraycopy(out1, 0, out, 0, n);
        return out;
    }
    /** * 将字节转换为二进制位数组（n为4时取第一个字节的低4位） */
    private static byte[] toBits(byte[] inBytes,int n) {
        byte[] outBits=new byte[n];
        // For n == 4, i/8 stays 0, so the byte 0x0B gives 1 0 1 1 and its high nibble is ignored;
        // otherwise bits come MSB first, so n = 64 consumes eight bytes.
        if(n==4){
            for (int i=0; i<n; i++)
                outBits[i] = (byte)((inBytes[i/8] >> 3-(i%8)) & 0x01);
        }
        else{
            for (int i=0; i<n; i++)
                outBits[i] = (byte)((inBytes[i/8] >> 7-(i%8)) & 0x01);//与000000000000001做与运算
        }
        return outBits;
    }
}
