/*
 * Registers a fixed set of value classes, each paired with an encoder instance, on a d91
 * configuration object. Callers reach the single shared registry through INSTANCE and call
 * configure once per configuration they build. The registry holds no state of its own, so each
 * call repeats the same registrations in the same order, and only the classes listed here get an
 * encoder from it.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class ProtoEncoderRegistry implements dd0 {
  /**
   * Shared singleton typed as the dd0 interface. Callers use this instance instead of creating
   * their own.
   */
  public static final dd0 INSTANCE = new ProtoEncoderRegistry();

  /**
   * Private so that INSTANCE stays the only instance.
   */
  private ProtoEncoderRegistry() {}

  @Override
  public final void configure(d91 encoderConfig) {
    encoderConfig.b(r78.class, tp7.a);
    encoderConfig.b(lg8.class, lz7.a);
    encoderConfig.b(u78.class, vp7.a);
    encoderConfig.b(v88.class, bq7.a);
    encoderConfig.b(p88.class, zp7.a);
    encoderConfig.b(s88.class, eq7.a);
    encoderConfig.b(z38.class, zl7.a);
    encoderConfig.b(w38.class, xl7.a);
    encoderConfig.b(h68.class, zo7.a);
    encoderConfig.b(bf8.class, ky7.a);
    encoderConfig.b(t38.class, ul7.a);
    encoderConfig.b(q38.class, rl7.a);
    encoderConfig.b(ba8.class, qs7.a);
    encoderConfig.b(pi8.class, fo7.a);
    encoderConfig.b(y58.class, oo7.a);
    encoderConfig.b(q58.class, co7.a);
    encoderConfig.b(fa8.class, us7.a);
    encoderConfig.b(re8.class, by7.a);
    encoderConfig.b(ue8.class, ey7.a);
    encoderConfig.b(oe8.class, yx7.a);
    encoderConfig.b(i98.class, uq7.a);
    encoderConfig.b(mi8.class, si7.a);
    encoderConfig.b(m98.class, yq7.a);
    encoderConfig.b(fb8.class, xt7.a);
    encoderConfig.b(pb8.class, ju7.a);
    encoderConfig.b(mb8.class, fu7.a);
    encoderConfig.b(ib8.class, bu7.a);
    encoderConfig.b(hd8.class, qv7.a);
    encoderConfig.b(kd8.class, uv7.a);
    encoderConfig.b(qd8.class, bx7.a);
    encoderConfig.b(nd8.class, ww7.a);
    encoderConfig.b(f98.class, sq7.a);
    encoderConfig.b(td8.class, ex7.a);
    encoderConfig.b(xd8.class, ix7.a);
    encoderConfig.b(ae8.class, lx7.a);
    encoderConfig.b(ee8.class, px7.a);
    encoderConfig.b(le8.class, sx7.a);
    encoderConfig.b(ie8.class, vx7.a);
    encoderConfig.b(ed8.class, av7.a);
    encoderConfig.b(c78.class, op7.a);
    encoderConfig.b(yc8.class, iv7.a);
    encoderConfig.b(vc8.class, ev7.a);
    encoderConfig.b(bd8.class, mv7.a);
    encoderConfig.b(xe8.class, hy7.a);
    encoderConfig.b(ch8.class, y08.a);
    encoderConfig.b(i28.class, mk7.a);
    encoderConfig.b(c28.class, fk7.a);
    encoderConfig.b(y18.class, bk7.a);
    encoderConfig.b(f28.class, jk7.a);
    // Placeholder has no fields, so the instance registered for it has no per-object state of that
    // class to read.
    encoderConfig.b(Placeholder.class, sk7.a);
    encoderConfig.b(l28.class, pk7.a);
    encoderConfig.b(r28.class, vk7.a);
    encoderConfig.b(u28.class, yk7.a);
    encoderConfig.b(x28.class, bl7.a);
    encoderConfig.b(a38.class, el7.a);
    encoderConfig.b(e38.class, gl7.a);
    encoderConfig.b(md7.class, ei7.a);
    encoderConfig.b(vd7.class, li7.a);
    encoderConfig.b(rd7.class, hi7.a);
    encoderConfig.b(w68.class, jp7.a);
    encoderConfig.b(d48.class, cm7.a);
    encoderConfig.b(f77.class, de7.a);
    encoderConfig.b(a77.class, he7.a);
    encoderConfig.b(k58.class, sm7.a);
    encoderConfig.b(q77.class, ke7.a);
    encoderConfig.b(k77.class, me7.a);
    encoderConfig.b(v87.class, ig7.a);
    encoderConfig.b(q87.class, kg7.a);
    encoderConfig.b(b87.class, qe7.a);
    encoderConfig.b(w77.class, se7.a);
    encoderConfig.b(qb7.class, xg7.a);
    encoderConfig.b(kb7.class, bh7.a);
    encoderConfig.b(ic7.class, lh7.a);
    encoderConfig.b(dc7.class, oh7.a);
    encoderConfig.b(id7.class, ai7.a);
    encoderConfig.b(ed7.class, ci7.a);
    encoderConfig.b(sc7.class, qh7.a);
    encoderConfig.b(nc7.class, sh7.a);
    encoderConfig.b(ad7.class, uh7.a);
    encoderConfig.b(xc7.class, yh7.a);
    encoderConfig.b(yh8.class, uy7.a);
    encoderConfig.b(fh8.class, fm7.a);
    encoderConfig.b(rh8.class, pq7.a);
    encoderConfig.b(oh8.class, mq7.a);
    encoderConfig.b(ih8.class, io7.a);
    encoderConfig.b(vh8.class, qy7.a);
    encoderConfig.b(th8.class, ny7.a);
    encoderConfig.b(bi8.class, xy7.a);
    encoderConfig.b(lh8.class, cp7.a);
    encoderConfig.b(ji8.class, h18.a);
    encoderConfig.b(hi8.class, l18.a);
    encoderConfig.b(ei8.class, d18.a);
    encoderConfig.b(ef8.class, bz7.a);
    encoderConfig.b(t68.class, fp7.a);
    encoderConfig.b(f78.class, qp7.a);
    encoderConfig.b(u18.class, vi7.a);
    encoderConfig.b(b68.class, so7.a);
    encoderConfig.b(z68.class, mp7.a);
    encoderConfig.b(n58.class, wm7.a);
    encoderConfig.b(b58.class, km7.a);
    encoderConfig.b(e58.class, mm7.a);
    encoderConfig.b(y48.class, hm7.a);
    encoderConfig.b(h58.class, pm7.a);
    encoderConfig.b(b98.class, jq7.a);
    encoderConfig.b(y88.class, hq7.a);
    encoderConfig.b(v67.class, zd7.a);
    encoderConfig.b(ug8.class, uz7.a);
    encoderConfig.b(zg8.class, c08.a);
    encoderConfig.b(wg8.class, yz7.a);
    encoderConfig.b(r18.class, pi7.a);
    encoderConfig.b(n38.class, ol7.a);
    encoderConfig.b(k38.class, ml7.a);
    encoderConfig.b(h38.class, jl7.a);
    encoderConfig.b(q98.class, bs7.a);
    encoderConfig.b(y98.class, ms7.a);
    encoderConfig.b(u98.class, hs7.a);
    encoderConfig.b(l87.class, eg7.a);
    encoderConfig.b(g87.class, gg7.a);
    encoderConfig.b(ia8.class, xs7.a);
    encoderConfig.b(sa8.class, kt7.a);
    encoderConfig.b(la8.class, bt7.a);
    encoderConfig.b(oa8.class, gt7.a);
    encoderConfig.b(ua7.class, mg7.a);
    encoderConfig.b(pa7.class, pg7.a);
    encoderConfig.b(kf8.class, iz7.a);
    encoderConfig.b(hf8.class, ez7.a);
    encoderConfig.b(og8.class, oz7.a);
    encoderConfig.b(rg8.class, rz7.a);
    encoderConfig.b(sb8.class, mu7.a);
    encoderConfig.b(sc8.class, wu7.a);
    encoderConfig.b(vb8.class, pu7.a);
    encoderConfig.b(pc8.class, su7.a);
    encoderConfig.b(zb7.class, eh7.a);
    encoderConfig.b(ub7.class, ih7.a);
    encoderConfig.b(e68.class, wo7.a);
    encoderConfig.b(t58.class, lo7.a);
    encoderConfig.b(va8.class, nt7.a);
    encoderConfig.b(bb8.class, ut7.a);
    encoderConfig.b(ya8.class, rt7.a);
    encoderConfig.b(eb7.class, sg7.a);
    encoderConfig.b(za7.class, vg7.a);
  }
}
